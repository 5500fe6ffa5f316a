package game.ui;

import java.util.Vector;

/**
 * The packets of the world, as {@link NetClient#dispatch(Packet)} routes them (README, "Wire opcodes"):
 * what stands on the map, hits and deaths, the windows the server opens (menus, prompts, story
 * dialogues), chat lines and voice clips. Each runs on the render thread and hands the packet to the
 * reader or the window the game has for it.
 */
final class WorldReplies {

    private WorldReplies() {
    }

    /** {@link Wire#MOBS}: byte n, n x the {@link Mob#readFrom} payload; the monsters of the map. */
    static void onMobs(Packet packet) {
        GameScreen world = GameScreen.getInstance();
        // The count is a signed byte: at most 127 entries, and a value past 127 reads as negative
        // so the loop does not run.
        byte count = packet.readByte();
        for (int i = 0; i < count; i++) {
            Mob mob = new Mob();
            mob.readFrom(packet);
            // The monster's id is its state. A resent monster replaces the old entry instead of
            // adding a duplicate, and it moves to the end of the list.
            Mob old = findMob(mob.state);
            if (old != null) {
                world.mobs.removeElement(old);
            }
            world.mobs.addElement(mob);
        }
    }

    /** {@link Wire#NPCS}: byte n, n x {byte kind, short type, short x, short y}; the non-player characters. */
    static void onNpcs(Packet packet) {
        GameScreen world = GameScreen.getInstance();
        byte count = packet.readByte();
        for (int i = 0; i < count; i++) {
            byte kind = packet.readByte();
            short type = packet.readShort();
            // Java evaluates arguments left to right, so the first short read here is x and the
            // second is y.
            Mob2 npc = new Mob2(kind, type, packet.readShort(), packet.readShort());
            // Non-player characters live in skillSlots, one per type, and findBuff looks them up
            // by that type.
            Mob2 old = GameScreen.findBuff(type);
            if (old != null) {
                world.skillSlots.removeElement(old);
            }
            world.skillSlots.addElement(npc);
        }
    }

    /** {@link Wire#PLAYERS}: byte n, n x {int id, {@link Player#load} payload}; the other players. */
    static void onPlayers(Packet packet) {
        GameScreen world = GameScreen.getInstance();
        byte count = packet.readByte();
        for (int i = 0; i < count; i++) {
            int id = packet.readInt();
            Player other = findPlayer(id);
            if (other == null) {
                other = new Player();
                world.players.addElement(other);
            }
            other.load(packet);
            // The id is assigned after load so the entry keeps the id sent ahead of the payload. A
            // known player is updated in place and keeps its place in the list.
            other.id = id;
        }
    }

    /** {@link Wire#MOB_HIT}: short monster id, int hp left, int damage. */
    static void onMobHit(Packet packet) {
        Mob mob = findMob(packet.readShort());
        int hp = packet.readInt();
        int damage = packet.readInt();
        // The whole payload is read before the early return.
        if (mob == null) {
            return;
        }
        mob.hp = hp;
        FloatingText.show("-" + damage, GridCell.create(mob.getCenterX(), mob.getMinY()), mob.getMinY(), 0);
        // A target that has just died is dropped.
        if (hp <= 0 && GameScreen.getInstance().target == mob) {
            GameScreen.getInstance().resetTarget(true);
        }
    }

    /** {@link Wire#PLAYER_HIT}: int player id, int hp left, int damage, short id of the monster that struck (-1: none). */
    static void onPlayerHit(Packet packet) {
        int id = packet.readInt();
        int hp = packet.readInt();
        int damage = packet.readInt();
        Mob attacker = findMob(packet.readShort());
        Player me = Player.getInstance();
        // The local player is checked by id first and looked up in the players list otherwise.
        Player hit = id == me.id ? me : findPlayer(id);
        if (hit == null) {
            return;
        }
        // Only a living attacker turns on the player it hit.
        if (attacker != null && attacker.hp > 0) {
            attacker.engage(hit);
        }
        hit.hp = hp;
        FloatingText.show("-" + damage, GridCell.create(hit.getCenterX(), hit.getMinY()), hit.getMinY(), 0);
        if (hp <= 0 && hit == me && attacker != null) {
            // The killer's name stays set until onRevive clears it.
            GameScreen.killerName = attacker.getTemplate().title;
        }
    }

    /** {@link Wire#REVIVE}: int hp, int mp; the local player lives again where it stands. */
    static void onRevive(Packet packet) {
        Player me = Player.getInstance();
        me.hp = packet.readInt();
        me.mp = packet.readInt();
        GameScreen world = GameScreen.getInstance();
        world.clearKind(1);
        GameScreen.killerName = "";
        me.returnToStart();
    }

    /** {@link Wire#MENU}: short NPC type, String heading, byte n, n x String option; picks go back as -25. */
    static void onMenu(Packet packet) {
        GameScreen world = GameScreen.getInstance();
        short npc = packet.readShort();
        String heading = packet.readString();
        // The option count is a signed byte, so there are at most 127 options.
        String[] options = new String[packet.readByte()];
        for (int i = 0; i < options.length; i++) {
            options[i] = packet.readString();
        }
        world.setMenuOwner(npc);
        world.push(new ActionMenu2(world, heading, options, 30000));
    }

    /**
     * {@link Wire#PROMPT}: byte kind, byte code, String title, String text. Kind 0: a question answered in
     * a text field (TextInputPanel, the answer goes back as -123/code + String); kind 1: a notice to
     * acknowledge (MessageDialog2, -89 when closed); kind 2: a yes/no question (Dialog, -125/-128 or
     * -125/-127 + String).
     */
    static void onPrompt(Packet packet) {
        // Prompts open on the game's host screen, not on the world.
        GameContext screen = Game2.getInstance().host;
        byte kind = packet.readByte();
        byte code = packet.readByte();
        String title = packet.readString();
        String text = packet.readString();
        if (kind == 0) {
            // "Please enter the <title>" under a field labelled with the text, which also heads the window
            screen.pushTextInput(title, null, code);
            ((Dialog) screen.top).title = text;
        } else if (kind == 1) {
            GameScreen.getInstance().pendingMessage = text;
            screen.push(new MessageDialog2(text, screen));
        } else {
            Dialog dialog = new Dialog(text, screen, 0);
            dialog.title = title;
            // The default buttons are removed so the dialog shows only accept (10004) and decline
            // (10005).
            dialog.children.clear();
            dialog.addLeftButton(com.tgame.model.Caption.acceptLabel, 10004);
            dialog.addRightButton(com.tgame.model.Caption.declineLabel, 10005);
            screen.push(dialog);
        }
    }

    /** {@link Wire#STORY}: byte mode, byte n, n x {byte side (0 left, 1 right, 2 centred), String text}. */
    static void onStory(Packet packet) {
        byte mode = packet.readByte();
        Vector boxes = new Vector();
        byte count = packet.readByte();
        for (int i = 0; i < count; i++) {
            byte side = packet.readByte();
            // The cast selects the DialogBox constructor that takes a Vector.
            boxes.addElement(new DialogBox((Vector) null, packet.readString(), side));
        }
        GameScreen world = GameScreen.getInstance();
        world.push(new TypewriterDialog(world, boxes, mode));
    }

    /** {@link Wire#CHAT}: byte channel, int sender id, String sender, String to, String text. */
    static void onChat(Packet packet) {
        byte channel = packet.readByte();
        int sender = packet.readInt();
        String name = packet.readString();
        String to = packet.readString();
        // The text is read last, inside the call, which keeps the wire order channel, sender id,
        // sender, to, text.
        GameScreen.getInstance().receiveChat(channel, sender, name, to, packet.readString());
    }

    /**
     * {@link Wire#VOICE}: String name of a voice clip among the downloaded assets (16-bit little-endian mono
     * PCM); MapLoader reads it here and plays it on its own thread.
     */
    static void onVoice(Packet packet) {
        new MapLoader(GameScreen.getInstance(), packet).run();
    }

    /** The list the server opened (ListPanel), the monster info shown (ItemTooltip) and its monster. */
    static StringTable serverList;
    static ItemTooltip monsterInfo;
    static Mob infoMob;

    /**
     * The windows that ask the player something, each answered from the window: {@link Wire#LIST} (ListPanel,
     * through event -8), {@link Wire#INPUT} (InputDialog with a field, OK sends -125/-128 + the text) and
     * {@link Wire#CHOICE} (ChoicePanel); {@link Wire#MONSTER_INFO}, the stats the open ItemTooltip shows; and
     * {@link Wire#VOICE_CLIP}, a recorded clip: a line in the chat window, played at once.
     */
    static void onWindow(Packet packet) {
        GameScreen world = GameScreen.getInstance();
        if (packet.opcode == Wire.LIST || packet.opcode == Wire.INPUT) {
            // Only LIST carries a list id; an input window uses 0.
            int id = packet.opcode == Wire.LIST ? packet.readShort() : 0;
            String[] rows = new String[packet.readByte()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = packet.readString();
            }
            if (packet.opcode == Wire.LIST) {
                // The list is kept in serverList so that sendListPick can answer it.
                world.dispatchEventFrom(-8, serverList = new StringTable(id, rows), world);
                return;
            }
            InputDialog dialog = new InputDialog(rows, world, 0, 10004);
            // Centres a 100-wide field at y 88 under the lines of text.
            dialog.addSimpleTextField(dialog.width / 2 - 50, 88, 100, "", dialog, 0).inputType = 4;
            world.push(dialog);
        } else if (packet.opcode == Wire.CHOICE) {
            world.push(new ChoicePanel(world, packet.readByte()));
        } else if (packet.opcode == Wire.MONSTER_INFO) {
            for (int i = 0, n = packet.readByte(); i < n; i++) {
                // This needs the tooltip from openMonsterInfo to be open, with a stats array
                // holding at least n entries.
                monsterInfo.stats[i] = packet.readInt();
            }
            monsterInfo.buildLines(infoMob);
        } else {
            byte channel = packet.readByte();
            int sender = packet.readInt();
            String name = packet.readString();
            byte[] clip = packet.readBytes();
            // An odd trailing byte is dropped.
            short[] samples = new short[clip.length / 2];
            java.nio.ByteBuffer.wrap(clip).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
            // The duration is shown in tenths of a second, rounded down by the integer division.
            // At 8000 Hz, 12000 samples / 800 = 15, giving "1.5 s".
            world.receiveChat(channel, sender, name, "", com.tgame.model.Caption.voiceClipLabel + " " + samples.length / (PcmPlayer.SAMPLE_RATE / 10) / 10.0 + " s");
            // Playback runs on its own thread, off the render thread.
            new Thread(new PcmPlaybackTask(new PcmPlayer(samples))).start();
        }
    }

    /** Shows the info of monster {@code mob} under the HUD's target frame; ItemTooltip asks the server (13). */
    static void openMonsterInfo(GameScreen world, Mob mob) {
        // The previous tooltip is removed first, so only one is ever shown.
        world.removeChild(monsterInfo);
        infoMob = mob;
        world.addChild(monsterInfo = new ItemTooltip(130, 42, world, mob));
    }

    /** A pick in the server's list (ListPanel): -25, short list id, byte row. */
    static void sendListPick(StringTable list) {
        try {
            // -25 is also the code that onMenu's picks go back under.
            Packet pick = new Packet((byte) -25);
            pick.writeShort(list.id);
            pick.writeByte(list.size);
            pick.enqueue();
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    static Mob findMob(int id) {
        Vector mobs = GameScreen.getInstance().mobs;
        for (int i = 0; i < mobs.size(); i++) {
            Mob mob = (Mob) mobs.elementAt(i);
            // The first monster whose state equals the id wins. An id of -1 finds nothing unless a
            // monster has that state.
            if (mob.state == id) {
                return mob;
            }
        }
        return null;
    }

    static Player findPlayer(int id) {
        Vector players = GameScreen.getInstance().players;
        for (int i = 0; i < players.size(); i++) {
            Player p = (Player) players.elementAt(i);
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }
}
