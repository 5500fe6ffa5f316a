/*
 * Marks every server in the panel's selected group online or offline. It probes each server's
 * label and level with Util.isOnline and writes the matching caption into the server's suffix.
 * ServerSelectPanel runs each instance on a new thread.
 */
package game.ui;

import com.tgame.model.Caption;

final class PingTask implements Runnable {

    final ServerSelectPanel panel;


    PingTask(ServerSelectPanel panel) {
        this.panel = panel;
    }


    @Override
    public final void run() {
        ItemGroup3 group = this.panel.serverGroups[this.panel.serverList.content.size];

        for (int i = 0; i < group.items.length; i++) {
            ItemInfo2 server;
            if (Util.isOnline((server = group.items[i]).label, server.level)) {
                server.suffix = Caption.serverOnline;
            } else {
                server.suffix = Caption.serverOffline;
            }
        }
    }
}
