/*
 * Shows a 16-cell item grid in which the player places items, and on confirm sends the filled
 * cells to the server. Each cell remembers where its item came from through rank and sortKey.
 * Those two values are written into the confirm packet, and clearDragWidget uses them to put items
 * back into the player's inventory. The mode picks the packet opcode, the captions and whether an
 * extra list box is shown. Painting also sums a bonus per item group. Grid input, painting and hit
 * areas work only while the first tab is selected.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ItemGridScreen extends SlotPanel {

  private GridSlider grid;

  private Button confirmButton;

  /**
   * Cells are null when empty; paint and handleHit index this array by the grid's cell index.
   */
  public Item[] slots;

  /**
   * The values this class reacts to are 78, 60 to 63, and 68 to 71; any other value draws no
   * caption.
   */
  public byte mode;

  /**
   * Created only for modes 68 to 71 and null otherwise, which is how handleHit decides whether to
   * append its selection.
   */
  private ItemList extraItem;

  public ItemGridScreen(GameContext gameContext, String[] tabs, byte mode) {
    super(gameContext, tabs);
    this.slots = new Item[16];
    this.mode = mode;
    // A 128 px grid with 32 px steps and 4 columns needs ceilDiv(16, 4) = 4 rows to cover all 16
    // slots.
    int size = 128;
    int step = 32;
    int columns = 4;
    // Uses hit kind 5002, which handleHit turns into the confirm packet.
    this.confirmButton =
        addButton(width / 2 - 35, height - 33, Caption.R, this, 5002, -8);
    addToSection(this.confirmButton, 0);
    this.grid =
        new GridSlider(
            (byte) 1,
            7,
            getHeaderHeight() + 3,
            size,
            size,
            step,
            Util.ceilDiv(this.slots.length, columns),
            columns);
    if ((mode == 68)
        || (mode == 69)
        || (mode == 70)
        || (mode == 71)) {
      this.extraItem =
          addListBox(142, 72, 100, 5, new StringTable(5003, Caption.qF), this, 0);
      addToSection(this.extraItem, 0);
    }
  }

  @Override
  public final void handleHit(MapObject hit, int x, int y) {
    // On the last tab, a hit of kind 0 returns the slotted items to the inventory before the base
    // class handles the hit.
    if ((getSelectedIndex() == getLastIndex()) && (hit.kind == 0)) {
      clearDragWidget();
    }
    super.handleHit(hit, x, y);
    // The grid and confirm actions apply only on the first tab.
    if (getSelectedIndex() != 0) {
      return;
    }
    switch (hit.kind) {
      case 5001:
        // Kind 5001 comes from the grid region added in createHitAreas; the anchor index picks the
        // slot, which may be empty.
        this.focusWidget = addCellItem(hit, this, this.slots[hit.anchor.index]);
        break;
      case 5002:
        try {
          Packet packet = null;
          // The opcode depends on the mode: -20 for 78, -34 for 60 to 63, and -39 for 68 to 71;
          // the last two also carry the mode byte.
          if (this.mode == 78) {
            packet = new Packet((byte) -20);
          } else if ((this.mode == 61)
              || (this.mode == 60)
              || (this.mode == 62)
              || (this.mode == 63)) {
            packet = new Packet((byte) -34);
            packet.writeByte(this.mode);
          } else if ((this.mode == 68)
              || (this.mode == 69)
              || (this.mode == 70)
              || (this.mode == 71)) {
            packet = new Packet((byte) -39);
            packet.writeByte(this.mode);
          }
          // Filled cells are counted first because the count goes before the entries. For example,
          // with slots 0 and 5 filled the packet gets 2, then two rank and sortKey pairs in slot
          // order.
          int m = 0;
          for (int i2 = 0; i2 < this.slots.length; i2++) {
            if (this.slots[i2] != null) {
              m++;
            }
          }
          packet.writeByte(m);
          for (int i2 = 0; i2 < this.slots.length; i2++) {
            if (this.slots[i2] != null) {
              packet.writeByte(this.slots[i2].rank);
              packet.writeShort(this.slots[i2].sortKey);
            }
          }
          // Only modes 68 to 71 append the list box's current selection index.
          if (this.extraItem != null) {
            packet.writeByte(this.extraItem.model.size);
          }
          packet.enqueue();
        } catch (Exception e) {
          // A failure is only logged; the slots stay filled, so the player can confirm again.
          Util.logError(e);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public final void postEvent(int event, Object data) {}

  @Override
  public final void paint(Graphics g) {
    // The y position of the bonus summary. It starts at 10 and each summary line adds 15, so the
    // header lands at 25.
    int j = 10;
    super.paint(g);
    String line;
    String itemName;
    if (getSelectedIndex() == 0) {
      paintWith(g, this.grid);
      // Each visible cell is drawn at its step-scaled position, and the pressed cell is
      // highlighted.
      for (int k = 0; k < this.grid.count; k++) {
        for (int m = 0; m < this.grid.rows; m++) {
          if (this.grid.isIndexVisible(k)) {
            drawItemSlotNoBorder(
                g,
                m * this.grid.step,
                k * this.grid.step,
                this.slots[(k * this.grid.rows + m)],
                k * this.grid.rows + m == this.grid.pressedIndex);
          }
        }
      }
      prepareGraphics(g);
      placeAt(g, x + 4, y + getHeaderHeight());
      int i3 = 0;
      int i4 = 0;
      int i5 = 0;
      int i6 = 0;
      int i7 = 0;
      // i3 totals the bonus of all filled slots; i4 to i7 total the level-based value for each
      // item group.
      for (int i8 = 0; i8 < this.slots.length; i8++) {
        if (this.slots[i8] != null) {
          i3 += this.slots[i8].computeBonusValue();
          if ((this.slots[i8].hasNamedComponent())
              || (this.slots[i8].hasWeaponComponent())) {
            // For example, level 35 gives 35 / 10 * 100 - 100 = 200, and a weapon component
            // doubles it to 400. Levels 60 to 69 use 600 instead of 500, and levels under 10 give
            // -100.
            int i9 = this.slots[i8].getType().level / 10 * 100 - 100;
            if (this.slots[i8].getType().level / 10 == 6) {
              i9 = 600;
            }
            if (this.slots[i8].hasWeaponComponent()) {
              i9 *= 2;
            }
            // One item can belong to several groups, and each matching group receives the full
            // value.
            if (this.slots[i8].isWeaponType()) {
              i5 += i9;
            }
            if (this.slots[i8].isTypeTwoGroup()) {
              i6 += i9;
            }
            if (this.slots[i8].isTypeFiveGroup()) {
              i7 += i9;
            }
            if (this.slots[i8].isTypeZeroGroup()) {
              i4 += i9;
            }
          }
        }
      }
      // Captions are drawn to the right of the grid. Modes 68 to 71 draw three lines at y 10, 22
      // and 34, with the middle line formatted with a fixed number.
      if (this.mode == 78) {
        TextStyle.drawTextAligned(
            TextStyle.style0,
            g,
            Caption.jO,
            this.grid.width + 10,
            10,
            0,
            -1,
            -16777216);
      } else if (this.mode == 61) {
        TextStyle.drawTextAligned(
            TextStyle.style0,
            g,
            Caption.jU,
            this.grid.width + 10,
            10,
            0,
            -1,
            -16777216);
      } else if (this.mode == 60) {
        TextStyle.drawTextAligned(
            TextStyle.style0,
            g,
            Caption.jV,
            this.grid.width + 10,
            10,
            0,
            -1,
            -16777216);
      } else if (this.mode == 62) {
        TextStyle.drawTextAligned(
            TextStyle.style0,
            g,
            Caption.jW,
            this.grid.width + 10,
            10,
            0,
            -1,
            -16777216);
      } else if (this.mode == 63) {
        TextStyle.drawTextAligned(
            TextStyle.style0,
            g,
            Caption.jX,
            this.grid.width + 10,
            10,
            0,
            -1,
            -16777216);
      } else if ((this.mode == 68)
          || (this.mode == 69)
          || (this.mode == 70)
          || (this.mode == 71)) {
        if (this.mode == 69) {
          TextStyle.drawTextAligned(
              TextStyle.style0,
              g,
              Caption.kr,
              this.grid.width + 10,
              10,
              0,
              -1,
              -16777216);
          TextStyle.drawTextAligned(
              TextStyle.style0,
              g,
              Util.format(Caption.kv, "200"),
              this.grid.width + 10,
              22,
              0,
              -1,
              -16777216);
        } else if (this.mode == 71) {
          TextStyle.drawTextAligned(
              TextStyle.style0,
              g,
              Caption.ks,
              this.grid.width + 10,
              10,
              0,
              -1,
              -16777216);
          TextStyle.drawTextAligned(
              TextStyle.style0,
              g,
              Util.format(Caption.kv, "200"),
              this.grid.width + 10,
              22,
              0,
              -1,
              -16777216);
        } else if (this.mode == 70) {
          TextStyle.drawTextAligned(
              TextStyle.style0,
              g,
              Caption.kt,
              this.grid.width + 10,
              10,
              0,
              -1,
              -16777216);
          TextStyle.drawTextAligned(
              TextStyle.style0,
              g,
              Util.format(Caption.kv, "200"),
              this.grid.width + 10,
              22,
              0,
              -1,
              -16777216);
        } else if (this.mode == 68) {
          TextStyle.drawTextAligned(
              TextStyle.style0,
              g,
              Caption.ku,
              this.grid.width + 10,
              10,
              0,
              -1,
              -16777216);
          TextStyle.drawTextAligned(
              TextStyle.style0,
              g,
              Util.format(Caption.kv, "350"),
              this.grid.width + 10,
              22,
              0,
              -1,
              -16777216);
        }
        TextStyle.drawTextAligned(
            TextStyle.style0,
            g,
            Caption.kw,
            this.grid.width + 10,
            34,
            0,
            -1,
            -16777216);
      }
      // The summary appears only when the total bonus is positive. Each group line appears only
      // when its own sum is positive, stacked in the order i5, i6, i7, i4.
      if (i3 > 0) {
        j += 15;
        TextStyle.drawTextAligned(
            TextStyle.style0,
            g,
            Caption.bM,
            this.grid.width + 10,
            j,
            0,
            -1,
            -16777216);
        j += 15;
        line = "- " + Util.formatNumber(i3) + " ";
        TextStyle.drawTextAligned(
            TextStyle.style0,
            g,
            line,
            this.grid.width + 10,
            j,
            0,
            -1,
            -16777216);
        // Draws the same text as the line above, over it, using label style 5.
        drawLabel(
            g,
            this.grid.width + 10,
            j,
            "- " + Util.formatNumber(i3) + " ",
            (byte) 5);
        if (i5 > 0) {
          j += 15;
          line = "- " + Util.formatNumber(i5) + " ";
          // Each group line takes its name from a fixed entry of the game's itemDefs table.
          itemName = ((Game2.getInstance()).itemDefs[353]).name;
          line = line + itemName + " " + Caption.nz;
          TextStyle.drawTextAligned(
              TextStyle.style0,
              g,
              line,
              this.grid.width + 10,
              j,
              0,
              -1,
              -16777216);
        }
        if (i6 > 0) {
          j += 15;
          line = "- " + Util.formatNumber(i6) + " ";
          itemName = ((Game2.getInstance()).itemDefs[565]).name;
          line = line + itemName + " " + Caption.nz;
          TextStyle.drawTextAligned(
              TextStyle.style0,
              g,
              line,
              this.grid.width + 10,
              j,
              0,
              -1,
              -16777216);
        }
        if (i7 > 0) {
          j += 15;
          line = "- " + Util.formatNumber(i7) + " ";
          itemName = ((Game2.getInstance()).itemDefs[563]).name;
          line = line + itemName + " " + Caption.nz;
          TextStyle.drawTextAligned(
              TextStyle.style0,
              g,
              line,
              this.grid.width + 10,
              j,
              0,
              -1,
              -16777216);
        }
        if (i4 > 0) {
          j += 15;
          line = "- " + Util.formatNumber(i4) + " ";
          itemName = ((Game2.getInstance()).itemDefs[567]).name;
          line = line + itemName + " " + Caption.nz;
          TextStyle.drawTextAligned(
              TextStyle.style0,
              g,
              line,
              this.grid.width + 10,
              j,
              0,
              -1,
              -16777216);
        }
      }
    }
  }

  @Override
  public final void startThreads() {
    super.startThreads();
    // The grid's threads start only when the grid tab is showing.
    if (getSelectedIndex() == 0) {
      this.grid.startThreads();
    }
  }

  @Override
  public final Vector createHitAreas() {
    Vector areas = super.createHitAreas();
    if (getSelectedIndex() == 0) {
      // Adds the region whose hits arrive in handleHit as kind 5001.
      areas.addElement(this.grid.newRegion(5001, this));
    }
    return areas;
  }

  @Override
  public final void clearDragWidget() {
    super.clearDragWidget();
    // Put the slotted items back into the player's inventory.
    for (int i = 0; i < this.slots.length; i++) {
      if (this.slots[i] != null) {
        // Writes the item back into the array chosen by its rank, at its sortKey index, then
        // empties the cell so the item is not held in both places.
        Player.getInstance().getItems(this.slots[i].rank)[
            this.slots[i].sortKey] = this.slots[i];
        this.slots[i] = null;
      }
    }
  }
}
