package game.ui;

import com.badlogic.gdx.Gdx;
import com.tgame.model.Caption;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The login context: it shows the login form ({@link LoginPanel}: account, password, the server's
 * name) and, under it, two buttons of its own: the server list ({@link ServerSelectPanel}, event
 * 1005) and the saved accounts ("arr_acc", {@link AccountPicker}, event 1014), which fill the form's
 * fields. Without a connection the form's login goes on a fresh one ({@link #login()},
 * {@link PacketReadTask}); {@link LoginDialog} is opened by the server.
 */
public final class LoginScreen extends BaseScreen3 {

    /** The login form, and its account and password fields under the names the key handling reads. */
    public final LoginPanel form;
    public final Component userField;
    public final Component passwordField;
    /** Saved accounts, each {user, password}, most recent first. */
    public Vector accounts = new Vector();

    public LoginScreen() {
        this.form = new LoginPanel(this);
        this.form.zOrder = 0; // the form stays under the lists and dialogs that open over it
        addPanel(this.form);
        this.userField = this.form.accountField;
        this.passwordField = this.form.passwordField;
        // only the top page gets input: the context's buttons are the form's children, sending to this context
        int buttonY = this.form.y + this.form.height + 6;
        // The buttons raise 1002 (saved accounts) and 1003 (server list). The lists answer with
        // 1014 and 1005.
        this.form.addButton(this.form.x, buttonY, Caption.nB, this, 1002, 15).setSize(100, 20);
        this.form.addButton(this.form.x + this.form.width - 100, buttonY, Caption.serverPanelTitle, this, 1003, 15).setSize(100, 20);
        // Accounts are loaded before the first one fills the fields. Element 0 is the most recent
        // login.
        loadAccounts();
        if (this.accounts.size() > 0) {
            postEventFrom(1014, this.accounts.firstElement(), null);
        }
        if (Game2.getInstance().currentServer != null) {
            this.form.serverField.setText(Game2.getInstance().currentServer.name);
        }
    }

    /** A new login context (the caller shows it). */
    public static BaseScreen3 openScreen() {
        return new LoginScreen();
    }

    /**
     * Makes the server typed into {@link LoginPanel} the current server. Without a connection the
     * form's own send goes nowhere: the login then goes on a fresh connection ({@link #login()}).
     */
    public static void resolveServer() {
        LoginPanel panel = LoginPanel.getInstance();
        // A missing form gives a null name, so findServer returns null and the current server
        // stays.
        useServer(panel == null ? null : panel.serverName);
        GameContext host = Game2.getInstance().host;
        if (!NetClient.getInstance().isConnected() && host instanceof LoginScreen) {
            // This is posted so the fresh-connection login runs on the render thread after the
            // form's own send has returned.
            Gdx.app.postRunnable(((LoginScreen) host)::login); // after the form's own send
        }
    }

    private static void useServer(String name) {
        ItemInfo2 server = findServer(name);
        if (server != null) {
            Game2.getInstance().connectTo(server);
        }
    }

    /** The listed server whose name (or name with suffix) is {@code name}, or null. */
    static ItemInfo2 findServer(String name) {
        ItemGroup3[] groups = Game2.getInstance().serverGroups;
        if (name == null || groups == null) {
            return null;
        }
        // The typed name is trimmed once. A server matches on its trimmed name or its display
        // name, ignoring case; the first match in group order wins.
        name = name.trim();
        for (int i = 0; i < groups.length; i++) {
            for (int j = 0; j < groups[i].items.length; j++) {
                ItemInfo2 server = groups[i].items[j];
                if (server.name.trim().equalsIgnoreCase(name) || server.displayName().equalsIgnoreCase(name)) {
                    return server;
                }
            }
        }
        return null;
    }

    /** Sends what the form holds as a login on a fresh connection (Enter, the retry dialog's "try again" 10007). */
    public void login() {
        // A second login does not start while isWaiting() holds.
        if (isWaiting()) {
            return;
        }
        // The fields are copied into the form before the server is chosen, because the thread
        // builds the packet from the form.
        this.form.accountName = this.userField.getText();
        this.form.serverName = this.form.serverField.getText();
        useServer(this.form.serverName);
        // The caption is pushed before the thread starts, as in LobbyScreen2.connect.
        pushCaption();
        new Thread(new PacketReadTask(this)).start();
    }

    /** The server accepted the last login: the account goes first in the saved list. */
    void loginAccepted() {
        rememberAccount(this.form.accountName, this.passwordField.getText());
    }

    /** The login packet of the form ({@link PacketReadTask}). */
    public Packet buildLoginRequest() {
        return this.form.buildLoginPacket();
    }

    private void loadAccounts() {
        PacketReader reader = null;
        try {
            if ((reader = FileStore.openReader("arr_acc")) != null) {
                // The layout is a short count, then count pairs of encoded strings (user,
                // password); rememberAccount writes the same. A count of zero or less adds
                // nothing.
                short count = reader.input.readShort();
                for (int i = 0; i < count; i++) {
                    String user = Util.decodeString(reader.readString());
                    String password = Util.decodeString(reader.readString());
                    this.accounts.addElement(new String[] {user, password});
                }
            }
        } catch (Exception e) {
            // On a damaged file the accounts read so far are kept, and the reader is still closed.
            Util.logError(e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /** Puts the account first in the saved list and writes the list ("arr_acc"). */
    private void rememberAccount(String user, String password) {
        // The loop walks backwards so a removal does not skip the next element. Every entry for
        // the same user is removed, not just the first.
        for (int i = this.accounts.size() - 1; i >= 0; i--) {
            if (((String[]) this.accounts.elementAt(i))[0].equals(user)) {
                this.accounts.removeElementAt(i);
            }
        }
        // Most recent first, because the constructor fills the form from element 0.
        this.accounts.insertElementAt(new String[] {user, password}, 0);
        PacketWriter writer = null;
        try {
            writer = new PacketWriter();
            // The whole list is rewritten each time, count first, in the layout loadAccounts
            // reads.
            writer.writeShort(this.accounts.size());
            for (int i = 0; i < this.accounts.size(); i++) {
                String[] account = (String[]) this.accounts.elementAt(i);
                writer.writeString(Util.encode(account[0]));
                writer.writeString(Util.encode(account[1]));
            }
            writer.saveTo("arr_acc");
        } catch (Exception e) {
            Util.logError(e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /** Makes {@code server} the current one and remembers it ("arr_server": host:port). */
    private void selectServer(ItemInfo2 server) {
        Game2.getInstance().connectTo(server);
        this.form.serverField.setText(server.name);
        try {
            // A failed save is only logged; the server stays selected for this run.
            FileStore.save("arr_server", (server.label + ":" + server.level).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    @Override
    public void postEventFrom(int event, Object data, Widget source) {
        switch (event) {
            case 1002:
                // The picker opens only when there is a saved account.
                if (this.accounts.size() > 0) {
                    addPanel(new AccountPicker(this.accounts, this, 0));
                }
                break;
            case 1003:
                // The server list opens only once the server groups are known.
                if (Game2.getInstance().serverGroups != null) {
                    addPanel(new ServerSelectPanel(Game2.getInstance().currentServer, this, 0));
                }
                break;
            case 1005:
                // Data of any other type for these events is ignored.
                if (data instanceof ItemInfo2) {
                    selectServer((ItemInfo2) data);
                }
                break;
            case 1014:
                if (data instanceof String[]) {
                    this.userField.setText(((String[]) data)[0]);
                    this.passwordField.setText(((String[]) data)[1]);
                }
                break;
            default:
                break;
        }
    }
}
