/*
 * Lets the player pick a server: group titles are listed on the left and the chosen group's
 * servers scroll on the right. Group 0 is a recent list built from a saved label:level record,
 * tagged servers, a pending server and the current server. The other groups mirror Game2's groups,
 * with both groups and servers in reverse order. Each group change starts a PingTask. A pick
 * blocks input, clears tags, and four update calls later closes the panel and dispatches event
 * 1005.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ServerSelectPanel extends PagedScreen {

    /**
     * Its content.size is used as the selected group index throughout.
     */
    ListPanel2 serverList;

    /**
     * One slider per group, whose count is that group's server count.
     */
    private Slider[] rowButtons;

    /**
     * The row picked in handleHit. It indexes the selected group's servers when event 1005 is
     * dispatched.
     */
    private int selectedIndex = 1005;

    /**
     * Update calls left before the dispatch. Zero means no pick is pending.
     */
    private int refreshCountdown;

    /**
     * Index 0 is the recent group. Index i+1 holds Game2's group at length-1-i.
     */
    ItemGroup3[] serverGroups;


    public ServerSelectPanel(ItemInfo2 currentServer, GameContext context, int hasServerTimeout) {
        this.layer = context;
        this.setSize(300, 215);

        ItemInfo2 savedCurrentServer = Game2.getInstance().currentServer;
        this.serverGroups = new ItemGroup3[Game2.getInstance().serverGroups.length + 1];
        this.serverGroups[0] = new ItemGroup3();
        this.serverGroups[0].title = Caption.recentServerGroup;

        // Build the recent server list
        java.util.Vector recentServers = new java.util.Vector();

        try {
            // Any exception in this block ends it, for example a record with fewer than two fields
            // or a non-numeric level. Servers already added to recentServers stay, but the
            // collected fallbacks are dropped.
            String[] chars = FileStore.read("arr_server").split(":");

            java.util.Vector fallbackServers = new java.util.Vector();

            for (int i = 0; i < Game2.getInstance().serverGroups.length; i++) {
                for (int j = 0; j < Game2.getInstance().serverGroups[i].items.length; j++) {
                    ItemInfo2 serverInfo = Game2.getInstance().serverGroups[i].items[j];

                    // The label is matched case-insensitively and the level exactly.
                    boolean isCurrent = serverInfo.label.toLowerCase().equals(chars[0].toLowerCase());

                    if (!isCurrent || serverInfo.level != Integer.parseInt(chars[1])) {
                        // A non-matching server becomes a fallback only when its upper-cased
                        // prefix equals one of the tags. Untagged servers are left out.
                        for (int k = 0; k < Caption.serverTags.length; k++) {
                            if (serverInfo.prefix.toUpperCase().equals(Caption.serverTags[k])) {
                                fallbackServers.add(serverInfo.copy());
                                break;
                            }
                        }
                    } else {
                        // The matching server gets the first tag both on its copy and on Game2's
                        // own entry. It enters the recent list ahead of every fallback.
                        ItemInfo2 copy = serverInfo.copy();
                        copy.prefix = serverInfo.prefix = Caption.serverTags[0];
                        addServerIfAbsent(recentServers, copy);
                    }
                }
            }

            if (Game2.getInstance().pendingServer != null) {
                // The pending server is added as it is, not copied.
                fallbackServers.add(Game2.getInstance().pendingServer);
            }

            for (int i = 0; i < fallbackServers.size(); i++) {
                addServerIfAbsent(recentServers, (ItemInfo2) fallbackServers.get(i));
            }
        } catch (Exception e) {
        }

        // The current server comes last, so it is added only when no earlier entry has the same
        // label and level.
        if (Game2.getInstance().currentServer != null) {
            ItemInfo2 lastServer = Game2.getInstance().currentServer.copy();
            addServerIfAbsent(recentServers, lastServer);
        }

        Game2.getInstance().currentServer = savedCurrentServer;

        this.serverGroups[0].items = new ItemInfo2[recentServers.size()];
        for (int i = 0; i < recentServers.size(); i++) {
            this.serverGroups[0].items[i] = (ItemInfo2) recentServers.get(i);
        }

        // Append the remaining server groups in reverse order
        for (int i = 0; i < Game2.getInstance().serverGroups.length; i++) {
            ItemGroup3 group = Game2.getInstance().serverGroups[Game2.getInstance().serverGroups.length - 1 - i];
            this.serverGroups[i + 1] = new ItemGroup3();
            this.serverGroups[i + 1].title = group.title;
            this.serverGroups[i + 1].items = new ItemInfo2[group.items.length];
            for (int j = 0; j < group.items.length; j++) {
                this.serverGroups[i + 1].items[j] = group.items[group.items.length - 1 - j];
            }
        }

        String[] groupTitles = new String[this.serverGroups.length];
        for (int i = 0; i < this.serverGroups.length; i++) {
            groupTitles[i] = this.serverGroups[i].title;
        }

        StringTable list0 = new StringTable(1001);
        list0.strings = groupTitles;

        this.serverList = new ListPanel2(list0, this.width, 1, this.getHeaderHeight() - 3, 87, this.getViewHeight() + 6, 33, (PagedScreen) this);

        this.rowButtons = new Slider[this.serverList.content.strings.length];
        for (int i = 0; i < this.serverGroups.length; i++) {
            // A height of 162 with a step of 27 shows six rows at a time.
            this.rowButtons[i] = new Slider((byte) 1, this.serverList.getRight() + 8, this.getHeaderHeight() + 10, this.width - 110, 162, 27, this.serverGroups[i].items.length);
        }

        // Fills the online suffixes for the opening group.
        this.startPingThread();
    }

    /**
     * Keeps the first entry for each label and level pair. The label comparison here is
     * case-sensitive, unlike the saved-record match.
     */
    private static void addServerIfAbsent(java.util.Vector servers, ItemInfo2 info) {
        for (int i = 0; i < servers.size(); i++) {
            if (((ItemInfo2) servers.get(i)).label.equals(info.label)
                    && ((ItemInfo2) servers.get(i)).level == info.level) {
                return;
            }
        }
        servers.add(info);
    }


    /**
     * The pressed row gets frame style -14 and the other rows -13. The row under hitIndex has its
     * label shifted 1 px right and down. A prefix is drawn at the right edge only when it matches
     * a tag, coloured by that tag's position.
     */
    @Override
    public final void paint(Graphics g) {
        drawWindowFull(g, this.x, this.y,
                this.width, this.height, Caption.serverPanelTitle, (byte) 2, this.hasFooter
        );

        this.serverList.draw(g, (byte) -11);
        this.serverList.placeAt(g, this.x, this.y);

        this.paintWith(g, this.rowButtons[this.serverList.content.size]);

        for (int i = 0; i < this.rowButtons[this.serverList.content.size].count; i++) {
            if (i == this.rowButtons[this.serverList.content.size].pressedIndex) {
                drawFrame(g, 0, i * this.rowButtons[this.serverList.content.size].step,
                        this.rowButtons[this.serverList.content.size].width,
                        this.rowButtons[this.serverList.content.size].step - 1,
                        -14, 84, 5, 1, 1
                );
            } else {
                drawFrame(g, 0, i * this.rowButtons[this.serverList.content.size].step,
                        this.rowButtons[this.serverList.content.size].width,
                        this.rowButtons[this.serverList.content.size].step - 1,
                        -13, 84, 5, 1, 1
                );
            }

            String label = this.serverGroups[this.serverList.content.size].items[i].displayName();

            if (i == this.rowButtons[this.serverList.content.size].hitIndex) {
                TextStyle.drawTextSimple(TextStyle.style0, g, label,
                        16, 1 + i * this.rowButtons[this.serverList.content.size].step + this.rowButtons[this.serverList.content.size].step / 2,
                        0, -1
                );
            } else {
                TextStyle.drawTextSimple(TextStyle.style0, g, label,
                        15, i * this.rowButtons[this.serverList.content.size].step + this.rowButtons[this.serverList.content.size].step / 2,
                        0, -1
                );
            }

            for (int j = 0; j < Caption.serverTags.length; j++) {
                if (this.serverGroups[this.serverList.content.size].items[i].prefix.toUpperCase().equals(Caption.serverTags[j])) {
                    int color = -1;
                    switch (j) {
                        case 0:
                            color = -16711681;
                            break;
                        case 1:
                            color = -2560;
                            break;
                        case 2:
                            color = -3407617;
                            break;
                    }

                    TextStyle.drawWidth(TextStyle.style0, g, this.serverGroups[this.serverList.content.size].items[i].prefix, this.rowButtons[this.serverList.content.size].width - 10, i * this.rowButtons[this.serverList.content.size].step + this.rowButtons[this.serverList.content.size].step / 2, 1, color, -10275328);
                    break;
                }
            }
        }

        this.prepareGraphics(g);
    }


    @Override
    public final void startThreads() {
        this.serverList.startThreads();
        this.rowButtons[this.serverList.content.size].startThreads();

        // Connect once the short delay after a pick has run out
        if (this.refreshCountdown > 0) {
            this.refreshCountdown--;
            if (this.refreshCountdown == 0) {
                this.goBack();
                this.layer.dispatchEventFrom(1005, this.serverGroups[this.serverList.content.size].items[this.selectedIndex], (Widget) this);
            }
        }
    }


    /**
     * Adds the list's area and an area of kind 1002 for the shown group's slider.
     */
    @Override
    public final Vector createHitAreas() {
        Vector hitAreas = super.createHitAreas();
        hitAreas.addElement(this.serverList.getSelected());
        hitAreas.addElement(this.rowButtons[this.serverList.content.size].newRegion(1002, this));
        return hitAreas;
    }


    @Override
    public final void handleHit(MapObject hit, int param2, int param3) {
        // While a pick is counting down, all hits are dropped before super sees them, so the pick
        // cannot change.
        if (this.refreshCountdown > 0) {
            return;
        }

        super.handleHit(hit, param2, param3);
        switch (hit.kind) {
            case 1001:
                if (hit.anchor.pressedIndex >= 0) {
                    this.serverList.select(hit.anchor.pressedIndex);
                    this.startPingThread();
                    break;
                }
                break;

            case 1002:
                if (hit.anchor.pressedIndex >= 0) {
                    this.refreshCountdown = 4;
                    this.selectedIndex = hit.anchor.pressedIndex;

                    // Clears the prefix of every server in Game2's groups. Groups 1 and later show
                    // those same objects, so their tags vanish, while the copies in the recent
                    // group keep theirs.
                    for (int i = 0; i < Game2.getInstance().serverGroups.length; i++) {
                        ItemGroup3 group = Game2.getInstance().serverGroups[i];
                        for (int j = 0; j < group.items.length; j++) {
                            group.items[j].prefix = "";
                        }
                    }
                    break;
                }
                break;
        }
    }


    @Override
    public final void postEventFrom(int param1, Object param2, Widget param3) {
    }


    @Override
    public final void postEvent(int param1, Object param2) {
    }


    /**
     * Each call starts a fresh thread. PingTask reads the selected group when it runs, not when it
     * is created.
     */
    private void startPingThread() {
        PingTask wait = new PingTask(this);
        (new Thread(wait)).start();
    }
}
