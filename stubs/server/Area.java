// Stand-in for the game's server, which is not part of this project: one area of requests.
package server;

/** A group of requests (login and lobby, world, items, ...); each registers its handlers once. */
public interface Area {
    void register(GameServer server, Dispatch dispatch);
}
