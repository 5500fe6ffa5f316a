package game.ui;

import com.badlogic.gdx.Gdx;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The TCP connection to the game server. Outgoing packets are framed by {@link Packet#encode}:
 * {@code [op][len16][body]}, {@code [0xB0][op][len16][zlib]} or {@code [0x80][op][len32][zlib]};
 * the server answers with the same framing. A writer thread sends the queued frames, a reader
 * thread decodes the incoming ones into {@code new Packet(op, data)} and hands each to
 * {@link #dispatch(Packet)}.
 */
public final class NetClient {

    /*
     * Opcodes of the movement packets sent by CameraSync. Their numbers are not used anywhere
     * else in the client and could not be recovered from it; they must match the server.
     */
    /** Full position (short x, short y) while flying or jumping (move types 2 and 7). */
    public static final byte OP_MOVE_AIR = 1;
    /** Full position (short x, short y) on the ground. */
    public static final byte OP_MOVE = 2;
    /** Horizontal step (byte dx) while flying or jumping. */
    public static final byte OP_STEP_X_AIR = 3;
    /** Horizontal step (byte dx) on the ground. */
    public static final byte OP_STEP_X = 4;
    /** Vertical step (byte dy) while flying or jumping. */
    public static final byte OP_STEP_Y_AIR = 6;
    /** Vertical step (byte dy) on the ground. */
    public static final byte OP_STEP_Y = 8;

    /**
     * A server that does not accept within 10 s counts as a failed connect.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;

    private static NetClient instance;

    /**
     * Speed-check counter: raised when the clock or the frame rate runs too fast (Ticker,
     * BaseScreen) and lowered by one each frame. While it is above zero a warning shows and
     * nothing is sent.
     */
    public static int sendBlockDepth;

    /** Set while a connection is being closed on purpose; no reconnect happens meanwhile. */
    public volatile boolean stopping;

    /** Encoded frames waiting to be sent. */
    public final Vector outQueue = new Vector();

    private Socket socket;
    private volatile boolean connected;

    private NetClient() {
    }

    /**
     * Synchronized so two threads asking at once still share one client.
     */
    public static synchronized NetClient getInstance() {
        if (instance == null) {
            instance = new NetClient();
        }
        return instance;
    }

    /**
     * Opens the connection (closing the current one first) and starts the writer and reader
     * threads. On success the address is kept as the last server ("arr_server", "host:port").
     *
     * @return true when connected
     */
    public synchronized boolean connect(String host, int port) {
        // The old connection is stopped first, with stopping set, so its threads end without
        // reporting a lost connection.
        if (isConnected()) {
            stop();
        }
        Socket s = new Socket();
        try {
            // No Nagle delay, so small movement frames leave at once.
            s.setTcpNoDelay(true);
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        } catch (IOException | RuntimeException e) {
            Util.logMessage("cannot connect to " + host + ":" + port + ": " + e);
            try {
                s.close();
            } catch (IOException ignored) {
                // closing a failed socket
            }
            return false;
        }
        // socket, stopping and connected are all set before the threads start, because both loops
        // run only while socket == s && connected.
        socket = s;
        stopping = false;
        connected = true;
        // Only a successful connect overwrites "arr_server".
        FileStore.save("arr_server", Util.toBytes(host + ":" + port));
        Thread writer = new Thread(new Runnable() {
            @Override
            public void run() {
                writeLoop(s);
            }
        }, "NetClient-writer");
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(s);
            }
        }, "NetClient-reader");
        // Daemon threads do not keep the JVM alive after the application ends.
        writer.setDaemon(true);
        reader.setDaemon(true);
        writer.start();
        reader.start();
        return true;
    }

    public boolean isConnected() {
        // A local copy, so a socket cleared by closed() between the checks cannot cause a
        // NullPointerException.
        Socket s = socket;
        return connected && s != null && !s.isClosed();
    }

    /** Closes the connection; the threads end by themselves. */
    public void stop() {
        Socket s;
        // The flags change under the lock, so closed() on another thread sees stopping and reports
        // no loss.
        synchronized (this) {
            s = socket;
            if (s == null) {
                connected = false;
                return;
            }
            stopping = true;
            connected = false;
        }
        try {
            // The socket is closed outside the lock. This ends the reader's blocking read with an
            // IOException.
            s.close();
        } catch (IOException ignored) {
            // already closed
        }
        // This wakes a writer waiting on the queue so it sees connected false now, not after its 1
        // s wait.
        synchronized (outQueue) {
            outQueue.notifyAll();
        }
    }

    /** Encodes the packet and puts it in the send queue. */
    public void queueMessage(Packet packet) {
        // The packet is encoded first; a packet that gives no frame is dropped silently.
        byte[] frame = packet.encode(null);
        if (frame == null) {
            return;
        }
        if (!isConnected()) {
            // only Packet.sendWhenReady queues without a connection: it gave the connection its time in vain
            post(LoginReplies::onConnectFailed);
            return;
        }
        synchronized (outQueue) {
            // notifyAll wakes the writer if it is waiting on an empty queue.
            outQueue.addElement(frame);
            outQueue.notifyAll();
        }
    }

    /*============= MOVEMENT =============*/

    private void sendPosition(byte opcode, int x, int y) {
        try {
            Packet packet = new Packet(opcode);
            packet.writeShort(x);
            packet.writeShort(y);
            // Goes through Packet.enqueue like every other packet, so the speed-check block and
            // framing apply.
            packet.enqueue();
        } catch (IOException e) {
            Util.logError(e);
        }
    }

    private void sendStep(byte opcode, int delta) {
        Packet packet = new Packet(opcode);
        packet.writeByte(delta);
        packet.enqueue();
    }

    /** Full position while flying or jumping. */
    public void sendShortPair(int x, int y) {
        sendPosition(OP_MOVE_AIR, x, y);
    }

    /** Full position on the ground. */
    public void sendSecondaryPair(int x, int y) {
        sendPosition(OP_MOVE, x, y);
    }

    /** Horizontal step while flying or jumping. */
    public void sendUpdate(int dx) {
        sendStep(OP_STEP_X_AIR, dx);
    }

    /** Horizontal step on the ground. */
    public void sendAction(int dx) {
        sendStep(OP_STEP_X, dx);
    }

    /** Vertical step while flying or jumping. */
    public void sendRequest(int dy) {
        sendStep(OP_STEP_Y_AIR, dy);
    }

    /** Vertical step on the ground. */
    public void sendCancel(int dy) {
        sendStep(OP_STEP_Y, dy);
    }

    /*============= THREADS =============*/

    private void writeLoop(Socket s) {
        try {
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            // The loop ends when the connection is replaced (socket != s) or stopped.
            while (socket == s && connected) {
                byte[] frame = null;
                synchronized (outQueue) {
                    if (outQueue.isEmpty()) {
                        // The wait is bounded at 1 s so the loop rechecks socket and connected
                        // even without a notify.
                        outQueue.wait(1000L);
                    } else if (sendBlockDepth <= 0) {
                        frame = (byte[]) outQueue.remove(0);
                    }
                }
                if (frame != null) {
                    out.write(frame);
                    // Flushing only once the queue is empty batches back-to-back frames into one
                    // write. Vector's own locking covers this check.
                    if (outQueue.isEmpty()) {
                        out.flush();
                    }
                } else if (sendBlockDepth > 0) {
                    // While blocked, the loop flushes what it has and sleeps 30 ms instead of
                    // spinning.
                    out.flush();
                    Util.sleep(30L);
                }
            }
        } catch (IOException | InterruptedException e) {
            if (!stopping) {
                Util.logMessage("connection lost while sending: " + e);
            }
        } finally {
            // Whatever ends the loop, closed(s) runs. The first thread of the connection to get
            // there reports the loss.
            closed(s);
        }
    }

    private void readLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (socket == s && connected) {
                // Frames are dispatched one by one in arrival order. A closed socket ends the read
                // with an EOFException.
                dispatch(readFrame(in));
            }
        } catch (IOException | DataFormatException e) {
            if (!stopping) {
                Util.logMessage("connection lost: " + e);
            }
        } finally {
            closed(s);
        }
    }

    /** Reads one frame and returns it as an inbound packet. */
    static Packet readFrame(DataInputStream in) throws IOException, DataFormatException {
        byte first = in.readByte();
        // The first byte picks the framing: 0xB0 is zlib with a 16-bit length, 0x80 is zlib with a
        // 32-bit length, anything else is the opcode of a plain frame. So 0xB0 and 0x80 never
        // arrive as plain opcodes.
        if (first == (byte) 0xB0) {
            byte op = in.readByte();
            // readUnsignedShort gives 0..65535, so this length is never negative.
            byte[] body = new byte[in.readUnsignedShort()];
            in.readFully(body);
            return new Packet(op, inflate(body));
        }
        if (first == (byte) 0x80) {
            byte op = in.readByte();
            int length = in.readInt();
            // readInt can be negative; that would be a NegativeArraySizeException, so it is
            // reported as an IOException that ends the connection.
            if (length < 0) {
                throw new IOException("bad frame length " + length);
            }
            byte[] body = new byte[length];
            in.readFully(body);
            return new Packet(op, inflate(body));
        }
        byte[] body = new byte[in.readUnsignedShort()];
        in.readFully(body);
        return new Packet(first, body);
    }

    private static byte[] inflate(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            // The initial buffer guesses four times the compressed size; the stream grows past
            // that as needed.
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
            byte[] chunk = new byte[4096];
            while (!inflater.finished()) {
                int n = inflater.inflate(chunk);
                // With no output and no more input (or a dictionary needed), the stream ended
                // early. Without this check the loop would never end.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("truncated zlib frame");
                }
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        } finally {
            // end() frees the native zlib memory on success and failure alike.
            inflater.end();
        }
    }

    /** A thread of connection {@code s} ended: the connection is over. */
    private synchronized void closed(Socket s) {
        try {
            // Both threads call this, so the socket may already be closed; closing again has no
            // effect.
            s.close();
        } catch (IOException ignored) {
            // already closed
        }
        // Only the first call for the current socket clears the state and reports. Later calls,
        // from the other thread or from a replaced connection, find socket != s and do nothing.
        if (socket == s) {
            socket = null;
            connected = false;
            // A loss is reported only when the close was not on purpose; stopping is then reset
            // for the next connection.
            if (!stopping) {
                post(LoginReplies::onConnectionLost);
            }
            stopping = false;
        }
    }

    /** Runs {@code work} on the render thread (without a running application, at once). */
    private static void post(Runnable work) {
        // Without a libGdx application (tools, tests) the work runs at once on the calling thread.
        if (Gdx.app == null) {
            work.run();
        } else {
            Gdx.app.postRunnable(work);
        }
    }

    /**
     * Handles one packet from the server: its reader runs on the render thread, in the order the
     * packets came (without a running application, as in tools, at once).
     */
    void dispatch(final Packet packet) {
        if (Gdx.app == null) {
            route(packet);
            return;
        }
        // libGdx runs posted runnables in posting order, so packets reach their readers in arrival
        // order, on the render thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                route(packet);
            }
        });
    }

    /**
     * Hands a packet to its reader by opcode and sub-opcode: the table "Wire opcodes" in the README
     * (numbers in {@link Wire}). Answers come under the opcode and sub-opcode of their request.
     */
    static void route(Packet packet) {
        // MIN_VALUE marks that no sub-opcode has been read, so the log line shows only the opcode.
        int sub = Integer.MIN_VALUE;
        try {
            switch (packet.opcode) {
                case Wire.LOGIN_GROUP:
                    // The sub-opcode is the first body byte of grouped opcodes, read here before
                    // the reader sees the packet.
                    switch (sub = packet.readByte()) {
                        case Wire.LOGIN:
                            LoginReplies.onLobby(packet);
                            return;
                        case Wire.PLAYER_INFO:
                            LoginReplies.onPlayerInfo(packet);
                            return;
                        case EventReplies.RANKING_REWARDS: case EventReplies.EVENT_LIST: case EventReplies.WHEEL_SPIN:
                        case EventReplies.WHEEL_CLAIM: case EventReplies.BUY_BUILD: case EventReplies.BUY_REPAIR:
                        case EventReplies.BUY_FIRST: case EventReplies.BUY_SECOND: case EventReplies.BID:
                        case EventReplies.BID_WITHDRAW: case EventReplies.LUCKY_SPIN: case EventReplies.PROTECTION:
                            EventReplies.onAnswer(packet, sub);
                            return;
                        case SocialReplies.MAIL_DELETE_ALL:
                            SocialReplies.onMails(packet);
                            return;
                        case SocialReplies.CLAN_SKILL: case SocialReplies.CLAN_MARK: case SocialReplies.CLAN_JOIN:
                        case SocialReplies.CLAN_NOTICE: case SocialReplies.CLAN_RAISE: case SocialReplies.CLAN_DONATE:
                        case SocialReplies.CLAN_LEAVE: case SocialReplies.CLAN_KICK: case SocialReplies.CLAN_GRANT:
                        case SocialReplies.CLAN_RANK:
                            // The flag is true only for the join answer.
                            SocialReplies.onClan(packet, sub == SocialReplies.CLAN_JOIN);
                            return;
                        case ItemReplies.STORE_MONEY: case ItemReplies.TAKE_MONEY: case ItemReplies.TAKE_ALL:
                            ItemReplies.onStorage(packet, null);
                            return;
                        case ItemReplies.OPEN_ITEMS:
                            ItemReplies.onPutIn(packet);
                            return;
                        case ItemReplies.REFINE: case ItemReplies.SELL: case ItemReplies.RECYCLE: case ItemReplies.REROLL:
                            ItemReplies.onSmith(packet, sub);
                            return;
                        case ItemReplies.REROLL_DETAILS:
                            ItemReplies.onRerollDetails(packet);
                            return;
                        default:
                            break;
                    }
                    break;
                case Wire.CREATE_GROUP:
                    switch (sub = packet.readByte()) {
                        case Wire.CREATE:
                            LoginReplies.onLobby(packet);
                            return;
                        default:
                            break;
                    }
                    break;
                case Wire.SELECT_GROUP:
                    switch (sub = packet.readByte()) {
                        case Wire.SELECT:
                            LoginReplies.onEnterWorld(packet);
                            return;
                        default:
                            break;
                    }
                    break;
                case Wire.GAME_DATA:
                    GameData.read(packet);
                    return;
                case Wire.DIALOG:
                    LoginReplies.onDialog(packet);
                    return;
                case Wire.MESSAGE:
                    LoginReplies.onMessage(packet);
                    return;
                case Wire.MAP:
                    LoginReplies.onMap(packet);
                    return;
                case Wire.ASK_PLAYER_INFO:
                    LoginReplies.onAskPlayerInfo(packet);
                    return;
                case Wire.MOBS:
                    WorldReplies.onMobs(packet);
                    return;
                case Wire.NPCS:
                    WorldReplies.onNpcs(packet);
                    return;
                case Wire.PLAYERS:
                    WorldReplies.onPlayers(packet);
                    return;
                case Wire.MOB_HIT:
                    WorldReplies.onMobHit(packet);
                    return;
                case Wire.PLAYER_HIT:
                    WorldReplies.onPlayerHit(packet);
                    return;
                case Wire.REVIVE:
                    WorldReplies.onRevive(packet);
                    return;
                case Wire.MENU:
                    WorldReplies.onMenu(packet);
                    return;
                case Wire.PROMPT:
                    WorldReplies.onPrompt(packet);
                    return;
                case Wire.STORY:
                    WorldReplies.onStory(packet);
                    return;
                case Wire.CHAT:
                    WorldReplies.onChat(packet);
                    return;
                case Wire.VOICE:
                    WorldReplies.onVoice(packet);
                    return;
                case Wire.LIST: case Wire.INPUT: case Wire.CHOICE: case Wire.MONSTER_INFO: case Wire.VOICE_CLIP:
                    WorldReplies.onWindow(packet);
                    return;
                case EventReplies.RANKING: case EventReplies.FACTION_RANKING: case EventReplies.RANKING_LIST:
                    EventReplies.onRanking(packet);
                    return;
                case EventReplies.RING_PLAY: case EventReplies.RING_ROLL:
                    EventReplies.onRing(packet);
                    return;
                case EventReplies.WHEEL_WINDOW: case EventReplies.SCHEDULE_WINDOW: case EventReplies.PAIRINGS_WINDOW:
                case EventReplies.MATCHES_WINDOW: case EventReplies.BIDS_WINDOW: case EventReplies.UNCLAIMED_WINDOW:
                case EventReplies.LUCKY_BOX_WINDOW: case EventReplies.CLAN_RANKING_WINDOW: case EventReplies.PROTECTION_WINDOW:
                case EventReplies.TOP_UP_WINDOW: case EventReplies.OPEN_WINDOW:
                    EventReplies.onWindow(packet);
                    return;
                case GameScreen.OP_ACTION:
                    sub = packet.readByte();
                    // sub is read before the short. When onAction returns false the packet falls
                    // through to the unhandled log.
                    if (ItemReplies.onAction(packet, sub, packet.readShort())) {
                        return;
                    }
                    break;
                case ItemReplies.ITEM_MENU:
                    ItemReplies.onMenu(packet);
                    return;
                case ItemReplies.ITEM_WINDOW:
                    ItemReplies.onWindow(packet);
                    return;
                case ItemReplies.BAGS: case ItemReplies.BAG_COUNT: case ItemReplies.MOVE: case ItemReplies.ENHANCE:
                case ItemReplies.REMOVE_GEMS: case ItemReplies.RESET: case ItemReplies.BUY: case ItemReplies.BROWSE:
                case ItemReplies.MY_LISTINGS: case ItemReplies.LIST: case ItemReplies.BUY_LISTING:
                case ItemReplies.CANCEL_LISTING: case ItemReplies.OFFER: case ItemReplies.CONFIRM: case ItemReplies.CANCEL:
                case ItemReplies.TRADE_REQUEST:
                case ItemReplies.GIFT:
                    ItemReplies.onAnswer(packet);
                    return;
                case ItemReplies.HAND_IN:
                    ItemReplies.onPutIn(packet);
                    return;
                case ItemReplies.SKILL_POINTS:
                    ItemReplies.onSkillPoints(packet);
                    return;
                case ItemReplies.FUSE: case ItemReplies.TRANSFER: case ItemReplies.UNLOCK: case ItemReplies.DISMANTLE:
                case ItemReplies.FILL: case ItemReplies.EXCHANGE:
                    // These readers receive the opcode where grouped answers pass their
                    // sub-opcode.
                    ItemReplies.onSmith(packet, packet.opcode);
                    return;
                case ItemReplies.DISMANTLE_PREVIEW:
                    ItemReplies.onDismantlePreview(packet);
                    return;
                case SocialReplies.MAILS: case SocialReplies.MAIL_DELETE:
                    SocialReplies.onMails(packet);
                    return;
                case SocialReplies.MAIL_SEND:
                    SocialReplies.onMailSent(packet);
                    return;
                case SocialReplies.MAIL_CLAIM:
                    SocialReplies.onMailClaimed(packet);
                    return;
                case SocialReplies.FRIENDS: case SocialReplies.FRIEND_ADD: case SocialReplies.FRIEND_REMOVE:
                case SocialReplies.ENEMY_REMOVE:
                    SocialReplies.readFriends(packet);
                    return;
                case SocialReplies.PARTY: case SocialReplies.TEAM_CREATE: case SocialReplies.TEAM_LOCK:
                case SocialReplies.TEAM_INFO: case SocialReplies.TEAM_LEAVE: case SocialReplies.TEAM_LEAD:
                case SocialReplies.TEAM_KICK:
                    SocialReplies.readParty(packet);
                    return;
                case SocialReplies.TEAM_LIST:
                    SocialReplies.readTeams(packet);
                    return;
                case SocialReplies.TEAM_INVITE:
                    SocialReplies.onTeamInvite(packet);
                    return;
                case SocialReplies.CLAN: case SocialReplies.CLAN_OPEN:
                    // The flag is true only for the open answer.
                    SocialReplies.onClan(packet, packet.opcode == SocialReplies.CLAN_OPEN);
                    return;
                default:
                    break;
            }
            // An unknown opcode or sub-opcode is logged and skipped; the connection continues.
            Util.logMessage("unhandled server packet, opcode " + packet.opcode
                    + (sub == Integer.MIN_VALUE ? "" : "/" + sub));
        } catch (Exception e) {
            // A failing reader is logged with its opcode/sub. This never ends the reader thread,
            // even when route runs on it.
            Util.logMessage("server packet " + packet.opcode + (sub == Integer.MIN_VALUE ? "" : "/" + sub) + " failed: " + e);
            Util.logError(e);
        } finally {
            // The packet is released after every outcome: handled, unhandled or failed.
            packet.release();
        }
    }
}
