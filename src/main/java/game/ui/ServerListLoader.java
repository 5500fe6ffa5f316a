/*
 * Downloads a text server list, parses it into groups of servers stored on the `Game2` singleton,
 * chooses a selected server, then connects. The text is split on `id=` into blocks. Each block's
 * first line is the group title, and each later non-empty line is a colon-separated `name=values`
 * entry. After parsing, and also after any exception or throwable, it reads a saved `arr_server`
 * "label:level" pair. It connects to the first server that matches the pair, else to
 * `selectedServer`. The throwable path rethrows after connecting.
 */
package game.ui;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.tgame.model.Caption;

import java.util.Vector;

public final class ServerListLoader implements Runnable
{
    public ServerListLoader(GameApp app)
    {
        this.app = app;
    }

    final GameApp app;

    /** Address of the server list: the system property sg188.serverlist when set, else the game's own. */
    static final String SERVER_LIST_URL = System.getProperty("sg188.serverlist",
            "https://gamehost.example/game/serverlist.txt");

    @Override
    public final void run()
    {
        try
        {
            String txt = null;
            Vector groups = new Vector();
            // All three branches call `FileStore.download` with the same URL and argument 2.
            if (Game2.online && !GameApp.isDesktop())
            {
                if (Gdx.app.getType() == ApplicationType.iOS)
                {
                    String url = SERVER_LIST_URL;
                    txt = FileStore.download(url, 2);
                }
                else
                {
                    txt = FileStore.download(SERVER_LIST_URL, 2);
                }
            }
            else
            {
                txt = FileStore.download(SERVER_LIST_URL, 2);
            }

            // A missing or empty download is replaced by a built-in one-block text.
            if (txt == null || txt.length() == 0)
            {
                txt = "id = LocalHost = 100:203.0.113.10:2907:2908";
            }

            Game2.getInstance().selectedServer = null;
            // Spaces beside `=` are removed, so "id = X" becomes "id=X" before the split. Any text
            // before the first `id=` gives a blank piece, which the trim check below skips.
            String[] serverList = txt.replaceAll(" =", "=").replaceAll("= ", "=").split("id=");
            boolean add_all = true;
            for (int i = 0; i < serverList.length; i++)
            {
                if (serverList[i].trim().length() > 0)
                {
                    String[] lines = serverList[i].trim().split("\r\n");
                    ItemGroup3 group = new ItemGroup3();
                    group.title = lines[0];

                    Vector servers = new Vector();
                    for (int j = 1; j < lines.length; j++)
                    {
                        if (lines[j].trim().length() > 0)
                        {
                            String[] words = lines[j].split("=");

                            String[] gates = words[0].split(":");
                            // In a line like "A:One=12:h1:2907:2908", `gates` is ["A","One"] and
                            // `values` is ["12","h1","2907","2908"]. Field 1 must exist and field
                            // 2 must be numeric, or parsing throws into the fallback path.
                            String[] values = words[1].split(":");

                            // These two fields are overwritten by every server line, including
                            // lines skipped below. The last line parsed decides `serverHost` and
                            // `port`.
                            Game2.getInstance().serverHost = values[1];
                            Game2.getInstance().port = Integer.parseInt(values[2]);

                            ItemInfo2 server = new ItemInfo2();
                            // A name without a colon is used whole, and `prefix` keeps whatever
                            // `ItemInfo2` starts it with. Otherwise the part before the colon is
                            // the prefix.
                            if (gates.length <= 1)
                            {
                                server.name = words[0];
                            }
                            else
                            {
                                server.prefix = gates[0];
                                server.name = gates[1];
                            }

                            // Entries whose upper-cased prefix equals `Caption.mQ` are left out of
                            // the list.
                            if (!server.prefix.toUpperCase().equals(Caption.mQ))
                            {
                                // In the example line, id is 12, label is "h1", level is 2907 and
                                // count is 2908. Fields 4 and 5, when present, give the suffix and
                                // the `locked` flag.
                                server.id = Short.parseShort(values[0]);
                                server.label = values[1];
                                server.level = Short.parseShort(values[2]);
                                server.count = Short.parseShort(values[3]);

                                if (values.length > 4)
                                {
                                    server.suffix = values[4];
                                }

                                if (values.length > 5)
                                {
                                    server.locked = Boolean.parseBoolean(values[5]);
                                }

                                // Id 101 becomes `defaultServer` and is not listed. `add_all`
                                // follows only the last kept line, so a block ending in id 101 is
                                // dropped with all its other servers.
                                if (server.id == 101)
                                {
                                    add_all = false;
                                    Game2.getInstance().defaultServer = server;
                                }
                                else
                                {
                                    add_all = true;
                                    servers.add(server);
                                }
                            }
                        }
                    }

                    if (add_all)
                    {
                        group.items = new ItemInfo2[servers.size()];
                        for (int j = 0; j < servers.size(); j++)
                        {
                            group.items[j] = (ItemInfo2) servers.get(j);
                            // A locked server becomes `selectedServer`. Across all groups, the
                            // last locked one wins.
                            if (group.items[j].locked)
                            {
                                Game2.getInstance().selectedServer = group.items[j];
                            }
                        }
                        groups.add(group);
                    }
                }
            }

            Game2.getInstance().serverGroups = new ItemGroup3[groups.size()];
            for (int i = 0; i < groups.size(); i++)
            {
                Game2.getInstance().serverGroups[i] = (ItemGroup3) groups.get(i);
            }

            // Without any locked server, the last server of the last group is selected.
            if (Game2.getInstance().selectedServer == null)
            {
                ItemGroup3 srv = Game2.getInstance().serverGroups[Game2.getInstance().serverGroups.length - 1];
                Game2.getInstance().selectedServer = srv.items[srv.items.length - 1];
            }
        }
        catch (Exception e)
        {
            try
            {
                // The saved value is "label:level". Labels compare case-insensitively and levels
                // numerically, and the first match across groups in order is connected.
                String arr = FileStore.read("arr_server");
                String[] split = arr.split(":");
                for (int i = 0; i < Game2.getInstance().serverGroups.length; i++)
                {
                    for (int j = 0; j < Game2.getInstance().serverGroups[i].items.length; j++)
                    {
                        ItemInfo2 serverInfo = Game2.getInstance().serverGroups[i].items[j];
                        if (serverInfo.label.toLowerCase().equals(split[0].toLowerCase())
                                && serverInfo.level == Integer.parseInt(split[1]))
                        {
                            Game2.getInstance().connectTo(serverInfo);
                            return;
                        }
                    }
                }
            }
            catch (Exception error)
            {
            }
            // If the saved lookup finds nothing or fails, the current `selectedServer` is used.
            Game2.getInstance().connectTo(Game2.getInstance().selectedServer);
            return;
        }
        catch (Throwable th)
        {
            try
            {
                String arr = FileStore.read("arr_server");
                String[] split = arr.split(":");
                for (int i = 0; i < Game2.getInstance().serverGroups.length; i++)
                {
                    for (int j = 0; j < Game2.getInstance().serverGroups[i].items.length; j++)
                    {
                        ItemInfo2 serverInfo = Game2.getInstance().serverGroups[i].items[j];
                        if (serverInfo.label.toLowerCase().equals(split[0].toLowerCase())
                                && serverInfo.level == Integer.parseInt(split[1]))
                        {
                            Game2.getInstance().connectTo(serverInfo);
                            return;
                        }
                    }
                }
            }
            catch (Exception error)
            {
            }
            Game2.getInstance().connectTo(Game2.getInstance().selectedServer);
            // The same connect attempt runs for a non-`Exception` throwable, which is then
            // rethrown to the thread.
            throw th;
        }

        try
        {
            // On the normal path, the same saved-server lookup runs against the freshly built
            // groups.
            String arr = FileStore.read("arr_server");
            String[] split = arr.split(":");
            for (int i = 0; i < Game2.getInstance().serverGroups.length; i++)
            {
                for (int j = 0; j < Game2.getInstance().serverGroups[i].items.length; j++)
                {
                    ItemInfo2 serverInfo = Game2.getInstance().serverGroups[i].items[j];
                    if (serverInfo.label.toLowerCase().equals(split[0].toLowerCase())
                            && serverInfo.level == Integer.parseInt(split[1]))
                    {
                        Game2.getInstance().connectTo(serverInfo);
                        return;
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }
        // With no saved match, the server chosen during parsing is connected.
        Game2.getInstance().connectTo(Game2.getInstance().selectedServer);
    }
}
