/*
 * Callbacks for starting, stopping and pausing, plus receiving a Packet.
 */
package game.ui;

public interface Stateful {
    void onStart();

    void onStop();

    void onPause();

    void onEvent(final Packet packet);
}
