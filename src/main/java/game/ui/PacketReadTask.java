package game.ui;

/**
 * Builds the session's request packet, flushes it and always releases it afterwards.
 */
final class PacketReadTask implements Runnable {
    final LoginScreen session;

    PacketReadTask(final LoginScreen session) {
        this.session = session;
    }

    @Override
    public final void run() {
        // Stays null if buildLoginRequest throws, so the finally block releases only a packet that
        // was actually built.
        Packet pkt = null;
        try {
            pkt = this.session.buildLoginRequest();
            pkt.flushQueue();
        } catch (Exception ex) {
            Util.logError(ex);
        } finally {
            // Release runs whether the flush succeeded or failed.
            if (pkt != null) {
                pkt.release();
            }
        }
    }
}
