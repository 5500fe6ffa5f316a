package game.ui;

import java.util.Vector;

/**
 * The social answers of the server: mail, friends and enemies, the party and the clan (README, "Wire
 * opcodes"), as {@link NetClient#dispatch(Packet)} routes them. Each puts its payload where the windows read
 * it ({@link GameScreen#mails}, {@link GameScreen#friendList}, {@link GameScreen#blockedTiles},
 * {@link GameScreen#allianceInfo}, {@link ClanWindow#load}) and refreshes the window that shows it, if open.
 * Answers come under the opcode (and sub-opcode) of their request; the packets below are also sent unasked,
 * when another player's action changes what this player sees.
 */
final class SocialReplies {

    /** The mailbox: short n, n x {@link Mail#load} payload (also the answer to 88 and -123/-50). */
    static final byte MAILS = 73;
    /** The friends and enemies: see {@link #readFriends} (also the answer to 79, 76 and -18). */
    static final byte FRIENDS = 75;
    /** The party: see {@link #readParty} (also the answer to 41, 42, 43, 44, 46 and 47). */
    static final byte PARTY = 77;
    /** The clan changed: see {@link #onClan} (also the answer to the -123 clan requests); reloads an open clan window. */
    static final byte CLAN = 80;
    /** The clan window asked for ({@link #CLAN_WINDOW}): as {@link #CLAN}, and opens the window. */
    static final byte CLAN_OPEN = 86;
    /** An invitation to a party: String name of the leader who invites. */
    static final byte TEAM_INVITE = 84;

    /** Requests whose answers come back under their own opcode. */
    static final byte TEAM_CREATE = 41, TEAM_LOCK = 42, TEAM_INFO = 43, TEAM_LEAVE = 44, TEAM_LIST = 45,
            TEAM_LEAD = 46, TEAM_KICK = 47, FRIEND_REMOVE = 76, FRIEND_ADD = 79, ENEMY_REMOVE = -18,
            MAIL_SEND = 87, MAIL_DELETE = 88, MAIL_CLAIM = 95;
    /** Sub-opcodes of -123: delete all mail, and the clan's requests (ClanWindow and its dialogs, RankingPanel). */
    static final byte MAIL_DELETE_ALL = -50, CLAN_SKILL = -68, CLAN_MARK = -91, CLAN_JOIN = -92, CLAN_NOTICE = -93,
            CLAN_RAISE = -94, CLAN_DONATE = -95, CLAN_LEAVE = -96, CLAN_KICK = -97, CLAN_GRANT = -98, CLAN_RANK = -99;

    /** Window id of the clan for {@link GameScreen#sendSlotRemove(int)}: the clan, or the clan list when the player has none. */
    static final int CLAN_WINDOW = 200;

    private SocialReplies() {
    }

    /* ---------------------------------------------------------------- mail */

    /** {@link #MAILS}, and the answers to 88 and -123/-50: the mailbox. */
    static void onMails(Packet packet) {
        Vector mails = GameScreen.getInstance().mails;
        // Cleared first because the packet carries the whole mailbox, not changes to it.
        mails.clear();
        // A count of 0 or less leaves the mailbox empty.
        for (int n = packet.readShort(); n > 0; n--) {
            Mail mail = new Mail();
            mail.load(packet);
            mails.addElement(mail);
        }
        // The rows are rebuilt only when a mailbox window is open.
        MailDialog box = EventReplies.top(MailDialog.class);
        if (box != null) {
            box.buildRows();
        }
    }

    /**
     * Answer to 87 (a mail sent): byte sent (0 refused), String text, then when sent the purse and the bag
     * ({@link ItemReplies#readBags}). A sent mail's recipient joins the saved recipients
     * ({@code arr_mail_receiver<id>}) and the form is emptied.
     */
    static void onMailSent(Packet packet) {
        boolean sent = packet.readByte() != 0;
        String text = packet.readString();
        // The server's text is shown whether or not the mail went out; only the colour argument
        // differs.
        Game2.getInstance().host.showMessage(text, sent ? -1 : -65536);
        // A refused answer ends after the text, with no purse or bag to read.
        if (!sent) {
            return;
        }
        // Read before the form lookup, so the purse and bag update even with no mail form open.
        ItemReplies.readBags(packet);
        MailScreen form = EventReplies.top(MailScreen.class);
        if (form == null) {
            return;
        }
        // Read before the fields are emptied below.
        String recipient = form.recipientField.getText().trim();
        // The newest recipient goes first; an empty name or one already saved is not added.
        if (recipient.length() > 0 && !form.receivers.contains(recipient)) {
            form.receivers.insertElementAt(recipient, 0);
            form.buildGrids();
            form.receiversButton.setDisabled(false);
        }
        // The form is emptied only after a sent mail; a refused one keeps what the player typed.
        form.attachedItem = null;
        form.recipientField.setText("");
        form.subjectField.setText("");
        form.bodyField.setText("");
        form.messageArea.setText("");
    }

    /** Answer to 95 (a mail's gold and item claimed): the mailbox, then the purse and the bag. */
    static void onMailClaimed(Packet packet) {
        // The order follows the packet: the mailbox payload comes before the purse and the bag.
        onMails(packet);
        ItemReplies.readBags(packet);
    }

    /* ---------------------------------------------------------------- friends and enemies */

    /**
     * {@link #FRIENDS}: short n, n x {String name, byte state (2 asks to be a friend, 1 friend, 0 asked),
     * boolean online}, short m, m x {String name, boolean online} (the enemies), as {@link Player#loadFull}
     * reads them.
     */
    static void readFriends(Packet packet) {
        GameScreen world = GameScreen.getInstance();
        // Both lists are replaced whole; a count of 0 or less leaves a list empty.
        world.friends.clear();
        for (int n = packet.readShort(); n > 0; n--) {
            SortableEntry friend = new SortableEntry();
            friend.label = packet.readString();
            friend.priority = packet.readByte();
            friend.pinned = packet.readBoolean();
            world.friends.addElement(friend);
        }
        // Sorted before any window below reads the list.
        world.sortFriends();
        world.enemies.clear();
        for (int n = packet.readShort(); n > 0; n--) {
            EnemyEntry enemy = new EnemyEntry();
            enemy.label = packet.readString();
            enemy.online = packet.readBoolean();
            world.enemies.addElement(enemy);
        }
        RosterScreen roster = EventReplies.top(RosterScreen.class);
        if (roster != null) {
            roster.refreshTabs();
            roster.rebuildEnemies();
        }
        FriendPanel friends = EventReplies.top(FriendPanel.class);
        if (friends != null && friends.getSelectedIndex() == 0) {
            // the panel rebuilds its lists on its own filter event
            friends.postEventFrom(100, null, null);
        }
        // Any open InputScreen closes once the new lists have arrived.
        InputScreen form = EventReplies.top(InputScreen.class);
        if (form != null) {
            form.goBack();
        }
    }

    /* ---------------------------------------------------------------- the party */

    /**
     * {@link #PARTY}: boolean locked, byte n, n x {String name, byte class, short level, short hp, short mp},
     * the leader first; n = 0: no party.
     */
    static void readParty(Packet packet) {
        // A new Bag each time; the previous party object is replaced, not edited.
        Bag party = new Bag();
        party.locked = packet.readBoolean();
        // A count of 0 or less leaves the member list empty, which is how "no party" is stored.
        for (int n = packet.readByte(); n > 0; n--) {
            PlayerRecord member = new PlayerRecord();
            member.name = packet.readString();
            member.classId = packet.readByte();
            member.level = packet.readShort();
            member.hp = packet.readShort();
            member.mp = packet.readShort();
            // The packet has no online flag, so every listed member counts as online.
            member.online = true;
            party.members.addElement(member);
        }
        // Here rank holds the member count; in readTeams it holds the count the server sends.
        party.rank = party.members.size();
        GameScreen.getInstance().allianceInfo = party;
        RosterScreen roster = EventReplies.top(RosterScreen.class);
        if (roster != null) {
            roster.refreshControls();
        }
    }

    /**
     * Answer to 45, the parties on the server: byte n, n x {boolean locked, byte members, String leader,
     * byte class, short level}; a RosterScreen shows them on its Teams page.
     */
    static void readTeams(Packet packet) {
        // The whole packet is read whether or not a roster is open.
        Vector teams = new Vector();
        for (int n = packet.readByte(); n > 0; n--) {
            Bag team = new Bag();
            team.locked = packet.readBoolean();
            // The member count of the listed party, sent by the server.
            team.rank = packet.readByte();
            PlayerRecord leader = new PlayerRecord();
            leader.name = packet.readString();
            leader.classId = packet.readByte();
            leader.level = packet.readShort();
            // Only the leader is sent, so each listed party holds a single member record.
            team.members.addElement(leader);
            teams.addElement(team);
        }
        RosterScreen roster = EventReplies.top(RosterScreen.class);
        if (roster != null) {
            // Replaces the previous list rather than appending to it.
            roster.teamList.clear();
            roster.teamList.addAll(teams);
            roster.refreshControls();
        }
    }

    /**
     * {@link #TEAM_INVITE}: String leader. With "auto accept" ticked in the party window the player joins at
     * once; otherwise a confirmation asks first. Joining asks for the leader's party (28, NAME_TEAM_REQUEST).
     */
    static void onTeamInvite(Packet packet) {
        // Final because the confirmation callback below uses it.
        final String leader = packet.readString();
        GameScreen world = GameScreen.getInstance();
        // Auto accept sends the same request the confirmation would, without asking.
        if (world.autoAccept) {
            GameScreen.sendTeamRequest(leader);
            return;
        }
        // The callback component draws nothing and has no hit areas; only its handleHit matters,
        // sending the join request.
        world.showConfirm(leader + ": " + com.tgame.model.Caption.joinTeamLabel + "?", 2000, new Component2() {
            @Override
            public Vector createHitAreas() {
                return new Vector();
            }

            @Override
            public void paint(Graphics g) {
            }

            @Override
            public void handleHit(MapObject hit, int x, int y) {
                GameScreen.sendTeamRequest(leader);
            }
        });
    }

    /* ---------------------------------------------------------------- the clan */

    /**
     * {@link #CLAN} and the answers to the clan requests: int gold (the player's), String clan ("": none), then
     * for a clan byte rank (the player's: 5 leader, 4 deputy, 3 elder, 0 member) and the {@link ClanWindow#load}
     * payload. Without a clan the clan window closes; with one an open clan window reloads, and {@code open}
     * (the window asked for, a clan joined) opens it. The dialogs that sent the request (notice, upgrade,
     * donation, grant) close.
     */
    static void onClan(Packet packet, boolean open) {
        Player me = Player.getInstance();
        // Gold comes first in every clan answer, with or without a clan.
        me.gold = packet.readInt();
        String name = packet.readString();
        GameScreen world = GameScreen.getInstance();
        ClanWindow window = EventReplies.top(ClanWindow.class);
        // Runs for every answer, clan or none, so the dialogs that sent the request always close.
        closeForms();
        // An empty name means no clan, and nothing more is read from the packet.
        if (name.length() == 0) {
            me.guild = null;
            if (window != null) {
                window.goBack();
            }
            return;
        }
        // The rank byte follows only when there is a clan.
        me.guild = new Guild(name, packet.readByte());
        // Makes sure skillLevels is never null once the player has a clan.
        if (Game2.getInstance().skillLevels == null) {
            Game2.getInstance().skillLevels = new SkillLevel[0];
        }
        // An open clan window reloads in place and never gets a second instance; with no window
        // and open false the payload is left unread.
        if (window == null && open) {
            world.push(new ClanWindow(world, packet));
        } else if (window != null) {
            window.load(packet);
        }
    }

    /** Closes the clan's input dialogs once the server has answered them. */
    private static void closeForms() {
        // Each lookup may be null; only the dialogs that are open are closed.
        BaseScreen2[] forms = {EventReplies.top(TextInputWindow.class), EventReplies.top(RateDialog.class),
            EventReplies.top(QuantityDialog.class), EventReplies.top(RateInfoPanel.class)};
        for (int i = 0; i < forms.length; i++) {
            if (forms[i] != null) {
                forms[i].goBack();
            }
        }
    }
}
