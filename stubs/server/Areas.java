// Stand-in for the game's server, which is not part of this project: the table of its areas.
package server;

/** Every area of the stand-in. A new area (world, items, social, events) adds one line here. */
final class Areas {

    private Areas() {
    }

    static Area[] all() {
        return new Area[] {
            new LoginArea(),
            new EventsArea(),
            new WorldArea(),
            new ItemsArea(),
            new SocialArea(),
        };
    }
}
