/*
 * A Runnable that builds the lobby's login request, flushes the packet queue through it, logs any
 * failure and releases the packet whenever one was built.
 */
package game.ui;

final class LoginTask implements Runnable {
  
    final LobbyScreen2 lobby;
 
    LoginTask(LobbyScreen2 lobbyScreen) {
      
        this.lobby = lobbyScreen;
    }

    @Override
    public final void run() {         
    	Packet packet = null;
    	
        try {          
            (packet = LobbyScreen2.buildLoginRequest()).flushQueue();
        } catch (Exception e) {
        	 Util.logError(e);
           
        } finally {
			if (packet != null) {
				packet.release();
			}
		}
    }
   
}
