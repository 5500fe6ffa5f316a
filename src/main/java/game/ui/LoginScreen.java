package game.ui;

import com.tgame.model.Caption;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The login context: user name, password, the server to play on, and the saved accounts
 * ("arr_acc"). It hosts the server list ({@link ServerSelectPanel}, event 1005), the saved
 * account list ({@link AccountPicker}, event 1014), {@link LoginPanel} and {@link LoginDialog}.
 * Logging in sends {@link #buildLoginRequest()} on a fresh connection ({@link PacketReadTask}).
 */
public final class LoginScreen extends BaseScreen3 {

    private static final int FORM_WIDTH = 220;
    private static final int FORM_HEIGHT = 140;

    /** The credentials of the last login, for a later reconnect ({@link LobbyScreen2}). */
    static String lastUser = "";
    static String lastPassword = "";

    public Component userField;
    public Component passwordField;
    /** Saved accounts, each {user, password}, most recent first. */
    public Vector accounts = new Vector();

    private final int formX;
    private final int formY;

    public LoginScreen() {
        this.formX = (this.width - FORM_WIDTH) / 2;
        this.formY = (this.height - FORM_HEIGHT) / 2;
        int fieldX = this.formX + 80;
        this.userField = new TextInput(this, fieldX, this.formY + 36, 122, "", this, -11, 0);
        this.addChild(this.userField);
        this.passwordField = this.addSimpleTextField(fieldX, this.formY + 62, 122, "", this, 1);
        this.addButton(fieldX, this.formY + 86, Caption.serverPanelTitle, this, 1003, 15).setSize(60, 20);
        this.addButton(this.formX + 30, this.formY + FORM_HEIGHT - 28, Caption.l, this, 1001, 15).setSize(70, 20);
        this.addButton(this.formX + FORM_WIDTH - 100, this.formY + FORM_HEIGHT - 28, Caption.nB, this, 1002, 15).setSize(70, 20);
        loadAccounts();
        if (this.accounts.size() > 0) {
            String[] account = (String[]) this.accounts.firstElement();
            this.userField.setText(account[0]);
            this.passwordField.setText(account[1]);
        }
    }

    /** A new login context (the caller shows it). */
    public static BaseScreen3 openScreen() {
        return new LoginScreen();
    }

    /** Makes the server typed into {@link LoginPanel} the current server. */
    public static void resolveServer() {
        LoginPanel panel = LoginPanel.getInstance();
        ItemInfo2 server = findServer(panel == null ? null : panel.serverName);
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

    /** Sends the login for the filled-in account, or moves the focus to the empty field. */
    public void login() {
        String user = this.userField.getText().trim();
        String password = this.passwordField.getText();
        if (user.length() == 0 || password.length() == 0) {
            this.userField.visible = user.length() == 0;
            this.passwordField.visible = !this.userField.visible;
            return;
        }
        if (isWaiting()) {
            return;
        }
        lastUser = user;
        lastPassword = password;
        pushCaption();
        new Thread(new PacketReadTask(this)).start();
    }

    /** The server accepted the last login: the account goes first in the saved list. */
    void loginAccepted() {
        rememberAccount(lastUser, lastPassword);
    }

    /** The login packet for the fields of this context. */
    public Packet buildLoginRequest() {
        return requestFor(this.userField.getText().trim(), this.passwordField.getText());
    }

    /** Login packet -123/-124: account, password, server name, character class, flags. */
    static Packet requestFor(String user, String password) {
        Packet packet = null;
        try {
            ItemInfo2 server = Game2.getInstance().currentServer;
            packet = Packet.ofCodeMinus123((byte) -124);
            packet.writeString(user);
            packet.writeString(password);
            packet.writeString(server == null ? "" : server.name);
            packet.writeInt(Game2.getInstance().characterClass);
            packet.writeInt(Game2.getInstance().flagsC);
        } catch (Exception e) {
            Util.logError(e);
        }
        return packet;
    }

    private void loadAccounts() {
        PacketReader reader = null;
        try {
            if ((reader = FileStore.openReader("arr_acc")) != null) {
                short count = reader.input.readShort();
                for (int i = 0; i < count; i++) {
                    String user = Util.decodeString(reader.readString());
                    String password = Util.decodeString(reader.readString());
                    this.accounts.addElement(new String[] {user, password});
                }
            }
        } catch (Exception e) {
            Util.logError(e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /** Puts the account first in the saved list and writes the list ("arr_acc"). */
    private void rememberAccount(String user, String password) {
        for (int i = this.accounts.size() - 1; i >= 0; i--) {
            if (((String[]) this.accounts.elementAt(i))[0].equals(user)) {
                this.accounts.removeElementAt(i);
            }
        }
        this.accounts.insertElementAt(new String[] {user, password}, 0);
        PacketWriter writer = null;
        try {
            writer = new PacketWriter();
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
        try {
            FileStore.save("arr_server", (server.label + ":" + server.level).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    @Override
    public void postEventFrom(int event, Object data, Widget source) {
        switch (event) {
            case 1001:
                login();
                break;
            case 1002:
                if (this.accounts.size() > 0) {
                    addPanel(new AccountPicker(this.accounts, this, 0));
                }
                break;
            case 1003:
                if (Game2.getInstance().serverGroups != null) {
                    addPanel(new ServerSelectPanel(Game2.getInstance().currentServer, this, 0));
                }
                break;
            case 1005:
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

    @Override
    public void paint(Graphics g) {
        drawWindowFull(g, this.formX, this.formY, FORM_WIDTH, FORM_HEIGHT, Caption.l, (byte) 2, false);
        TextStyle.drawTextSimple(TextStyle.style0, g, Caption.qh[0], this.formX + 12, this.formY + 46, 0, -1);
        TextStyle.drawTextSimple(TextStyle.style0, g, Caption.m, this.formX + 12, this.formY + 72, 0, -1);
        TextStyle.drawTextSimple(TextStyle.style0, g, Caption.n, this.formX + 12, this.formY + 96, 0, -1);
        ItemInfo2 server = Game2.getInstance().currentServer;
        if (server != null) {
            TextStyle.drawTextSimple(TextStyle.style0, g, server.displayName(), this.formX + 146, this.formY + 96, 0, -2560);
        }
    }
}
