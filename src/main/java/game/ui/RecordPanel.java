/*
 * Sets up a record dialog from a packet that carries edit and publish flags and a duration. It
 * then sends one of four actions (0 to 3) with the entered name through saveRecord. Actions 0, 1
 * and 3 go through a confirmation that returns to handleHit as regions 2012, 2013 and 2015, while
 * action 2 is sent at once. Static fields remember the last name, player id and checkbox state
 * sent, shared by all instances. A later instance that receives the publish flag stores or removes
 * that name in FileStore.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

// Panel with a name field and action buttons; the last sent name is cached under an "aupro" key
public final class RecordPanel extends PagedScreen {

    private int durationSeconds;
    private boolean allowEdit;
    private boolean publish;
    private CheckBox privateCheck;
    private Component nameField;

    /**
     * Static state written only by saveRecord and clearRecord. A recordId of -1 means nothing has
     * been sent since the last reset.
     */
    private static String cachedName = "";
    private static int recordId = -1;
    private static boolean binaryFormat = true;

    /**
     * Resets the cached state. If a name is stored for the current player, it resends that name as
     * action 2 with the current checkbox state, which sets recordId and cachedName again.
     */
    public static void clearRecord() {
        cachedName = "";
        recordId = -1;
        String stored;
        if ((stored = FileStore.read("aupro" + Player.getInstance().id)) != null) {
            String name = Util.trimLine(stored);
            saveRecord(2, name, binaryFormat);
        }

    }

    public RecordPanel(GameContext context, Packet pkt) {
        // Any exception while reading or building is swallowed, which can leave later widgets
        // unset.
        try {
            // Fields are read in this fixed order, which must match the packet's layout.
            this.allowEdit = pkt.reader.input.readBoolean();
            this.publish = pkt.reader.input.readBoolean();
            this.durationSeconds = pkt.reader.input.readInt();
            this.zOrder = 2;
            this.layer = context;
            this.setSize(240, 160);
            // When publishing after an earlier send, binaryFormat chooses between two steps: store
            // cachedName under "aupro" plus the id, or delete the ".bin" entry for that id.
            if (this.publish && recordId >= 0) {
                if (binaryFormat) {
                    FileStore.save("aupro" + recordId, Util.toBytes(cachedName));
                } else {
                    FileStore.delete("aupro" + recordId + ".bin");
                }
            }

            // With header height 5, the field sits at y 80.
            this.nameField = this.addSimpleTextField(62, getHeaderHeight() + 75, 150, "", this, 1);
            Button centerButton;
            // With editing allowed, the center button asks for action 0 (1002) but is disabled
            // while publishing. Otherwise it asks for action 1 (1003).
            if (this.allowEdit) {
                centerButton = this.addRightButton(Caption.om, 1002);
                if (this.publish) {
                    centerButton.setDisabled(true);
                }
            } else {
                centerButton = this.addRightButton(Caption.on, 1003);
            }

            // Re-centred horizontally. The left and right buttons below are each moved 30 pixels
            // outward.
            centerButton.setPosition(this.width / 2 - centerButton.width / 2, centerButton.y);
            Button leftButton;
            (leftButton = this.addLeftButton(Caption.oo, 1004)).setPosition(leftButton.x - 30, leftButton.y);
            leftButton.setDisabled(!this.allowEdit);
            if (this.publish && this.allowEdit) {
                String label = Caption.op;
                leftButton.label = label;
                leftButton.setDisabled(true);
            }

            Button rightButton;
            (rightButton = this.addRightButton(Caption.oq, 1005)).setPosition(rightButton.x + 30, rightButton.y);
            rightButton.setDisabled(!this.allowEdit);
            // Sits 24 pixels below the name field. Its initial state is the last flag sent, so the
            // choice carries over between panels.
            this.privateCheck = this.addCheckBox(this.nameField.x, this.nameField.y + 24, Caption.or, 1001);
            CheckBox check = this.privateCheck;
            boolean checked = binaryFormat;
            check.checked = checked;
        } catch (Exception e) {
        }
    }

    @Override
    public final void dispatchEvent(int event, Object param) {
    }

    @Override
    public final void postEvent(int event, Object param) {
    }

    @Override
    public final void postEventFrom(int event, Object param, Widget source) {
    }

    @Override
    public final int getHeaderHeight() {
        return 5;
    }

    @Override
    public final void paint(Graphics g) {
        this.drawFrameDefault(g, 0, 0, this.width, this.height, 80, 55, 56);
        if (this.durationSeconds > 0) {
            TextStyle style = TextStyle.style0;
            // Seconds are multiplied as a long, so large values do not overflow int. For example,
            // 3,000,000 s gives 3,000,000,000 ms, which is above Integer.MAX_VALUE
            // (2,147,483,647).
            String text = Caption.os + Util.formatDuration(this.durationSeconds * 1000L);
            TextStyle.drawTextAligned(style, g, text, 12, getHeaderHeight() + 16, 20, -2560, -10275328);
        }

        // With header height 5, the lines fall at y 21 (duration), 37, 53, 69 and 91.
        TextStyle.drawTextAligned(TextStyle.style0, g, Caption.ol, 12, getHeaderHeight() + 32, 20, -1, -10275328);
        TextStyle.drawTextAligned(TextStyle.style0, g, Caption.ot, 12, getHeaderHeight() + 48, 20, -1, -10275328);
        TextStyle.drawTextAligned(TextStyle.style0, g, Caption.ou, 12, getHeaderHeight() + 64, 20, -1, -10275328);
        TextStyle.drawTextAligned(TextStyle.style0, g, Caption.ok, 12, getHeaderHeight() + 86, 20, -1, -10275328);
    }

    @Override
    public final void startThreads() {}

    @Override
    public final Vector createHitAreas() {
        Vector areas;
        (areas = super.createHitAreas()).addElement(new MapObject(0, 0, 0, this.width, this.height, this.toolbar, this));
        return areas;
    }

    @Override
    public final void handleHit(MapObject region, int x, int y) {
        Game2 game;
        // Regions 1002, 1003 and 1005 open confirmations that come back as 2012, 2013 and 2015.
        // Each direct or confirmed action sends the current field text and checkbox state.
        switch (region.kind) {
            case 1002:
                (game = Game2.getInstance()).host.showConfirm(Caption.ov, 2012, this);
                break;
            case 1003:
                (game = Game2.getInstance()).host.showConfirm(Util.format(Caption.ow, this.nameField.getText()), 2013, this);
                break;
            case 1004:
                saveRecord(2, this.nameField.getText(), this.privateCheck.checked);
                break;
            case 1005:
                (game = Game2.getInstance()).host.showConfirm(Caption.ox, 2015, this);
                break;
            case 2012:
                saveRecord(0, this.nameField.getText(), this.privateCheck.checked);
                break;
            case 2013:
                saveRecord(1, this.nameField.getText(), this.privateCheck.checked);
                break;
            case 2015:
                saveRecord(3, this.nameField.getText(), this.privateCheck.checked);
        }

    }

    /**
     * Updates the static cache before sending, so the cache holds the new values even if building
     * or queueing the packet fails. The packet carries only the action byte and the name, not the
     * flag.
     */
    private static void saveRecord(int action, String name, boolean flag) {
        try {
            recordId = Player.getInstance().id;
            cachedName = name;
            binaryFormat = flag;
            Packet packet;
            (packet = Packet.ofCodeMinus123((byte) -47)).writeByte(action);
            packet.writeString(name);
            packet.enqueue();
        } catch (Exception e) {
        }
    }

}
