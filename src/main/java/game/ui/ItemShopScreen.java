/*
 * Shows a four-tab schedule screen. Tab 0 is a grid of timed entries for one of seven categories.
 * Tab 1 shows description text read from the packet. Tab 2 lists options whose titles, bodies and
 * reward icons come from the packet and buildItemSlots. Tab 3 lists guide entries from
 * Caption.guideEntries. A static block fills the shared allItems list once per class load, and the
 * constructor wraps every entry title and builds one set of sliders per tab. createHitAreas, paint
 * and handleHit all switch on getSelectedIndex() and index buttonGroups by that tab, so the hit
 * codes registered in createHitAreas are the ones handleHit dispatches on. Clicks either send a
 * server action, set a pending map event on the drag widget, or open a popup or confirm dialog,
 * after which most paths call goBack.
 */
package game.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.tgame.model.Caption;

import java.util.Collections;
import java.util.Vector;

public final class ItemShopScreen extends SelectableListScreen {
   /**
    * Shared by every instance and filled only in the static block; entries are found per tab by
    * comparing their kind with the category number.
    */
   private static Vector allItems = new Vector();
   /**
    * Like the three ticket fields below, this is reassigned on every pass of the static loop, so
    * after class loading it refers to the entry created for category 6.
    */
   private static ShopItem startItem;
   private static ShopItem ticketItemA;
   private static ShopItem ticketItemB;
   private static ShopItem ticketItemC;
   /**
    * Category whose entries the grid shows (0..6), distinct from getSelectedIndex(), which is the
    * current tab.
    */
   private int selectedIndex;
   /**
    * Grid of entries for selectedIndex; it is replaced by rebuildList whenever the category
    * changes, so its row count always matches the current category.
    */
   private GridSlider itemList;
   private int cellWidth;
   private int panelHeight;
   private int headerHeight;
   private int focusRow;
   private int topY;
   private int cellY;
   /**
    * One array of sliders per tab, indexed by getSelectedIndex(); tabs 2 and 3 use index 0 for the
    * collapsed list, 1 for the expanded body text and 2 for the expanded header row.
    */
   private Slider[][] buttonGroups;
   private Vector descriptionLines = new Vector();
   private Vector optionLines = new Vector();
   private Vector detailLines = new Vector();
   /**
    * Row 0 holds option titles and row 1 the matching bodies, both read in pairs from the packet,
    * so both rows always have the same length.
    */
   private String[][] labels;
   /**
    * Same two-row layout as labels (titles, then bodies), taken from Caption.guideEntries.
    */
   private String[][] captions;
   private boolean optionsOpen;
   private boolean detailsOpen;
   private int selectedOption;
   private int selectedDetail;
   private Button closeButton;
   /**
    * Reward items per option index; a null row means the option shows no rewards.
    */
   private Item[][] itemSlots;
   /**
    * Hit areas for the reward icons, parallel to itemSlots in both dimensions.
    */
   private Slider[][] slotButtons;
   /**
    * Reward last clicked in the expanded option view; it is compared with equals when painting to
    * highlight that icon.
    */
   private Item selectedSlot;

   /**
    * Reads the packet in a fixed order: one description string, then a byte count, then that many
    * title/body string pairs. Any exception here is logged and the screen stays partly built.
    */
   public ItemShopScreen(GameContext context, Packet packet) {
      super(context);

      try {
         StringTable model = new StringTable(5000);
         model.strings = Caption.eventTabs;
         // Tab captions come from Caption.eventTabs; setting the model first lets getHeaderHeight
         // and getViewHeight below return values for this layout.
         this.setModel(model, 170, 74, 4);
         this.hasFooter = false;
         this.layoutCentered(348, 216);
         // Opens on the current category. findFirstAvailable uses the same Util.currentCategory
         // call.
         this.selectedIndex = Util.currentCategory();
         // Seven equal columns share the width minus a 10-pixel margin; if width is 348, each cell
         // is 338 / 7 = 48 pixels wide.
         this.cellWidth = (this.width - 10) / 7;
         int titleWidth = (this.width - 10) / 6;
         this.panelHeight = this.getViewHeight() - 30;
         this.headerHeight = 35;
         this.focusRow = 6;
         this.topY = this.getHeaderHeight() + 2;
         // One group for each of the four tabs; groups 1 to 3 are filled further down.
         this.buttonGroups = new Slider[4][];
         this.buttonGroups[0] = new Slider[1];
         // Tab bar for the seven category buttons, 18 pixels high and cellWidth per step, placed
         // at x focusRow (6) and y topY.
         this.buttonGroups[0][0] = new Slider((byte) 0, this.focusRow, this.topY, this.cellWidth * 7, 18, this.cellWidth, 7);

         // Title wrapping is done once here for every entry of kinds 0..6, so paint can draw
         // wrappedLines without measuring text again.
         for (int category = 0; category < 7; category++) {
            Vector items = itemsForCategory(category);
            int count = items.size();

            for (int index = 0; index < count; index++) {
               ShopItem item = (ShopItem) items.get(index);
               item.wrappedLines = TextStyle.splitLines(TextStyle.style5, item.title, titleWidth - 12);
            }
         }

         // Sorts the shared list again after wrapping, so each category's entries appear in
         // comparator order in the grid.
         Collections.sort(allItems, ShopItem.comparator);
         // Builds the first grid; it needs cellWidth and selectedIndex set above.
         this.rebuildList();

         try {
            // The description is the first string in the packet, so it must be read before the
            // label count.
            String description = packet.readString();
            // Each paragraph is wrapped separately, so a paragraph break always starts a new line
            // even when the previous line is short.
            String[] paragraphs = Util.split(description, "\\n");
            this.descriptionLines.clear();

            for (int index = 0; index < paragraphs.length; index++) {
               this.descriptionLines.addAll(TextStyle.wrapWords(TextStyle.style0, paragraphs[index], this.width - 8 - 46));
            }

            // The scroll area has one 14-pixel step per wrapped line; it is only assigned if
            // reading and wrapping succeeded.
            this.buttonGroups[1] = new Slider[1];
            this.buttonGroups[1][0] = new Slider(
               (byte) 1, 14, this.getHeaderHeight() + 14, this.width - 8 - 20, 154, 14, this.descriptionLines.size()
            );
         } catch (Exception ignored) {
         }

         // A single count byte sizes both rows of labels, so every title has exactly one body.
         this.labels = new String[2][packet.reader.input.readByte()];

         for (int index = 0; index < this.labels[0].length; index++) {
            this.labels[0][index] = packet.readString();
            this.labels[1][index] = packet.readString();
         }

         // Must run after labels is filled, because the slot arrays are sized by the number of
         // labels.
         this.buildItemSlots();
         // Group 2 for the option tab: index 0 is the collapsed list of 27-pixel rows, index 1 the
         // body text (empty until an option is opened), index 2 the one-row header shown while
         // open.
         this.buttonGroups[2] = new Slider[3];
         this.buttonGroups[2][0] = new Slider(
            (byte) 1, 13, this.getHeaderHeight() + 11, this.width - 8 - 18, 162, 27, this.labels[0].length
         );
         this.buttonGroups[2][1] = new Slider((byte) 1, 13, this.getHeaderHeight() + 45, this.width - 8 - 18, 105, 15, 0);
         this.buttonGroups[2][2] = new Slider((byte) 1, 13, this.getHeaderHeight() + 11, this.width - 8 - 18, 27, 27, 1);
         // Group 3 mirrors group 2 but lists guide entries; its body slider is replaced once an
         // entry is opened.
         this.captions = Caption.guideEntries;
         this.buttonGroups[3] = new Slider[3];
         this.buttonGroups[3][0] = new Slider(
            (byte) 1, 13, this.getHeaderHeight() + 11, this.width - 8 - 18, 162, 27, this.captions[0].length
         );
         this.buttonGroups[3][1] = new Slider((byte) 1, 13, this.getHeaderHeight() + 45, this.width - 8 - 18, 120, 15, 0);
         this.buttonGroups[3][2] = new Slider((byte) 1, 13, this.getHeaderHeight() + 11, this.width - 8 - 18, 27, 27, 1);
         // Sets enabled2 on the drag widget only when no entry in the current category reports
         // available.
         GameScreen.clearDragWidget().enabled2 = findFirstAvailable() == null;
         // The button raises hit code 1011; handleHit maps that code to an action chosen by
         // selectedOption.
         this.closeButton = this.addButton(this.width - 75, this.height - 37, Caption.joinLabel, this, 1011, -8);
         this.addToSection(this.closeButton, 2);
         // Starts on the first tab, the category grid.
         this.setSelectedIndex(0);
      } catch (Exception e) {
         Util.logError(e);
      }
   }

   /**
    * Builds the reward icons and their hit areas for each option that has reward ids. Indexes 3 to
    * 17 are assigned directly, so fewer than 18 labels throws here, and the constructor's catch
    * logs it.
    */
   private void buildItemSlots() {
      // Reward item ids shown for each option; options without an entry show none
      int[][] itemIds = new int[this.labels[0].length][];
      itemIds[3] = new int[]{164, 174, 5};
      itemIds[4] = new int[]{164, 175, 4};
      itemIds[5] = new int[]{164, 248, 6};
      itemIds[6] = new int[]{564, 428, 218};
      itemIds[7] = new int[]{164, 562, 5};
      itemIds[8] = new int[]{163, 5};
      itemIds[9] = new int[]{7, 163};
      itemIds[10] = new int[]{164, 310, 6};
      itemIds[11] = new int[]{216, 4, 163};
      itemIds[12] = new int[]{191, 599, 218};
      itemIds[13] = new int[]{163, 192};
      itemIds[14] = new int[]{163, 476};
      itemIds[15] = new int[]{6, 163};
      itemIds[16] = new int[]{8, 163, 354};
      itemIds[17] = new int[]{6, 163};
      // Both arrays are sized by option count, so rows for options without ids stay null, and
      // readers check for null before use.
      this.itemSlots = new Item[itemIds.length][];
      this.slotButtons = new Slider[itemIds.length][];

      for (int option = 0; option < itemIds.length; option++) {
         if (itemIds[option] != null) {
            this.itemSlots[option] = new Item[itemIds[option].length];
            this.slotButtons[option] = new Slider[itemIds[option].length];

            for (int slot = 0; slot < itemIds[option].length; slot++) {
               this.itemSlots[option][slot] = new Item(itemIds[option][slot], true);
               // Clears the bundle flag for every slot of options 3 and 6 (their rows have three
               // slots, all below 4), for every slot of option 8, and for the listed ids wherever
               // they occur. Only slots that keep the flag get the overlay tile in drawOptions.
               if ((option == 3 || option == 6) && slot < 4
                  || option == 8
                  || this.itemSlots[option][slot].itemId == 685
                  || this.itemSlots[option][slot].itemId == 164
                  || this.itemSlots[option][slot].itemId == 698) {
                  this.itemSlots[option][slot].isBundle = false;
               }

               // Hit boxes are 28 pixels square, 35 pixels apart from x 75; slot 2, for example,
               // starts at x 145, the same x that drawOptions uses for the icon.
               this.slotButtons[option][slot] = new Slider(
                  (byte) 1, 75 + slot * 35, this.getHeaderHeight() + this.height - 63, 28, 28, 1, 1
               );
            }
         }
      }
   }

   /**
    * Scans the current category in list order and returns the first entry whose isAvailable is
    * true, or null when none is, including when the category is empty.
    */
   public static ShopItem findFirstAvailable() {
      Vector items = itemsForCategory(Util.currentCategory());

      for (int index = 0; index < items.size(); index++) {
         ShopItem item;
         if ((item = (ShopItem) items.get(index)).isAvailable()) {
            return item;
         }
      }

      return null;
   }

   /**
    * Builds a new Vector on each call by a linear scan of allItems, keeping list order; callers
    * may change the result without touching the shared list.
    */
   private static Vector itemsForCategory(int category) {
      Vector result = new Vector();
      int count = allItems.size();

      for (int index = 0; index < count; index++) {
         if (((ShopItem) allItems.get(index)).kind == category) {
            result.add(allItems.get(index));
         }
      }

      return result;
   }

   /**
    * Adds this tab's clickable regions to the base ones. The hit codes chosen here are the cases
    * handleHit handles.
    */
   @Override
   public final Vector createHitAreas() {
      Vector areas = super.createHitAreas();
      switch (this.getSelectedIndex()) {
         case 0:
            // Tab 0 has a single slider, so the loop registers only code 1020, which falls inside
            // the 1020..1029 range that handleHit treats as a category click.
            int count = this.buttonGroups[this.getSelectedIndex()].length;

            for (int index = 0; index < count; index++) {
               areas.addElement(this.buttonGroups[this.getSelectedIndex()][index].newRegion(1020 + index, this));
            }

            if (this.itemList != null) {
               areas.addElement(this.itemList.newRegion(1010, this));
            }
            break;
         // Body text only scrolls; code 1030 has no case in handleHit.
         case 1:
            count = this.buttonGroups[this.getSelectedIndex()].length;

            for (int index = 0; index < count; index++) {
               areas.addElement(this.buttonGroups[this.getSelectedIndex()][index].newRegion(1030, this));
            }
            break;
         // Collapsed, the whole list is clickable as 9980. Open, the header closes it (9981), the
         // body scrolls (1030), and each reward icon reports 3000 with its Item as payload.
         case 2:
            if (!this.optionsOpen) {
               areas.addElement(this.buttonGroups[this.getSelectedIndex()][0].newRegion(9980, this));
            } else {
               areas.addElement(this.buttonGroups[this.getSelectedIndex()][2].newRegion(9981, this));
               areas.addElement(this.buttonGroups[this.getSelectedIndex()][1].newRegion(1030, this));
               if (this.slotButtons[this.selectedOption] != null) {
                  count = this.slotButtons[this.selectedOption].length;

                  for (int index = 0; index < count; index++) {
                     if (this.slotButtons[this.selectedOption][index] != null) {
                        areas.addElement(
                           this.slotButtons[this.selectedOption][index].newRegionWithData(3000, this, this.itemSlots[this.selectedOption][index])
                        );
                     }
                  }
               }
            }
            break;
         // Same open and closed pattern as tab 2 with codes 8980 and 8981, but without reward
         // icons.
         case 3:
            if (!this.detailsOpen) {
               areas.addElement(this.buttonGroups[this.getSelectedIndex()][0].newRegion(8980, this));
            } else {
               areas.addElement(this.buttonGroups[this.getSelectedIndex()][2].newRegion(8981, this));
               areas.addElement(this.buttonGroups[this.getSelectedIndex()][1].newRegion(2030, this));
            }
      }

      return areas;
   }

   /**
    * Draws the base screen, then the contents of the current tab; tabs 1 to 3 are drawn by helper
    * methods.
    */
   @Override
   public final void paint(Graphics g) {
      super.paint(g);
      switch (this.getSelectedIndex()) {
         case 0:
            this.paintWith(g, this.buttonGroups[this.getSelectedIndex()][0]);

            // Draws one header cell per category, named from Caption.dayNames by index; the
            // selected one gets frame style -20 and white text.
            for (int tab = 0; tab < this.buttonGroups[this.getSelectedIndex()][0].count; tab++) {
               int textColor = this.selectedIndex == tab ? -1 : -6488;
               // Despite its name, cellY holds the cell's x offset; with cellWidth 48, tab 3
               // starts at x 146.
               this.cellY = tab * this.cellWidth + 2;
               this.drawFrame(g, this.cellY, 0, this.cellWidth - 4, 18, tab == this.selectedIndex ? -20 : -19, 84, 5, 1, 1);
               TextStyle.drawTextAligned(
                  TextStyle.style0, g, Caption.dayNames[tab], this.cellY + this.cellWidth / 2 - 2, 2 + TextStyle.unitWidth(TextStyle.style0) / 2, 2, textColor, -10275328
               );
            }

            this.prepareGraphics(g);
            // The list of entries is fetched again on every paint. Its order must match
            // rebuildList and handleHit so that pressedIndex points at the same entry.
            Vector items = itemsForCategory(this.selectedIndex);
            int itemIndex = 0;
            if (items.size() > 0) {
               this.paintWith(g, this.itemList);

               // Walks cells row by row with itemList.rows cells per row, counting itemIndex on
               // every cell, even hidden ones. Cell n is therefore at row n / rows, column n %
               // rows; with 7 per row, entry 9 is row 1, column 2.
               for (int row = 0; row < this.itemList.count; row++) {
                  for (int column = 0; column < this.itemList.rows; column++) {
                     if (itemIndex < items.size()) {
                        ShopItem item = (ShopItem) items.get(itemIndex);
                        if (this.itemList.isIndexVisible(row)) {
                           try {
                              int textColor = -6488;
                              // Available entries get frame style -21 and text colour -2560; all
                              // others get style -14 and the dim colour -6488.
                              if (item.isAvailable() && item.kind == this.selectedIndex) {
                                 textColor = -2560;
                                 this.drawFrame(
                                    g, 2 + column * this.itemList.step, 7 + row * this.itemList.step, this.cellWidth - 6, this.headerHeight + 5, -21, 84, 5, 1, 1
                                 );
                              } else {
                                 this.drawFrame(
                                    g, 2 + column * this.itemList.step, 7 + row * this.itemList.step, this.cellWidth - 6, this.headerHeight + 5, -14, 84, 5, 1, 1
                                 );
                              }

                              // The time line is drawn under the wrapped title, so its y offset is
                              // lineCount text units below the first title line.
                              int lineCount = item.wrappedLines.length;

                              for (int line = 0; line < lineCount; line++) {
                                 BitmapFont font = Graphics.getFont(75);
                                 TextStyle.drawFontText(
                                    font,
                                    g,
                                    item.wrappedLines[line],
                                    column * this.itemList.step + this.cellWidth / 2 - 1,
                                    15 + row * this.itemList.step + line * TextStyle.unitWidth(TextStyle.style5),
                                    2,
                                    textColor,
                                    -10275328
                                 );
                              }

                              // Shows the entry's order and level, each formatted by
                              // Util.formatTimeOfDay, joined with " - ".
                              BitmapFont font = Graphics.getFont(75);
                              TextStyle.drawFontText(
                                 font,
                                 g,
                                 new StringBuilder().append(Util.formatTimeOfDay(item.order)).append(" - ").append(Util.formatTimeOfDay(item.level)).toString(),
                                 column * this.itemList.step + this.cellWidth / 2 - 1,
                                 15 + row * this.itemList.step + lineCount * TextStyle.unitWidth(TextStyle.style5),
                                 2,
                                 textColor,
                                 -10275328
                              );
                              // For the pressed cell this sets the colour and a clip one pixel
                              // larger than the cell frame.
                              if (itemIndex == this.itemList.pressedIndex) {
                                 g.setColor(-1);
                                 g.setClip(
                                    2 + column * this.itemList.step - 1,
                                    7 + row * this.itemList.step - 1,
                                    this.cellWidth - 6 + 1,
                                    this.headerHeight + 5 + 1
                                 );
                              }
                           } catch (Exception ignored) {
                           }
                        }
                     }

                     itemIndex++;
                  }
               }

               this.prepareGraphics(g);
            }
            break;
         case 1:
            this.drawDescription(g);
            break;
         case 2:
            this.drawOptions(g);
            break;
         case 3:
            this.drawDetails(g);
      }
   }

   /**
    * Draws a frame and the wrapped packet description, drawing only the lines the slider reports
    * as visible.
    */
   private void drawDescription(Graphics g) {
      this.drawFrameDefault(g, 9, this.getHeaderHeight() + 5, this.width - 8 - 10, this.getViewHeight() - 10, 4, 55, 56);
      this.paintWith(g, this.buttonGroups[this.getSelectedIndex()][0]);
      int count = this.buttonGroups[this.getSelectedIndex()][0].count;

      for (int line = 0; line < count; line++) {
         if (this.buttonGroups[this.getSelectedIndex()][0].isIndexVisible(line)) {
            TextStyle.drawPlain(g, (String) this.descriptionLines.get(line), 5, line * this.buttonGroups[this.getSelectedIndex()][0].step + 6, 0, -1);
         }
      }

      this.prepareGraphics(g);
   }

   /**
    * Collapsed, draws every option row with its reward thumbnails. Open, draws a header row with a
    * close icon, the wrapped body of selectedOption, and a row of clickable reward icons.
    */
   private void drawOptions(Graphics g) {
      this.drawFrameDefault(g, 7, this.getHeaderHeight() + 5, this.width - 8 - 6, this.getViewHeight() - 10, 4, 55, 56);
      if (!this.optionsOpen) {
         this.paintWith(g, this.buttonGroups[this.getSelectedIndex()][0]);
         int count = this.buttonGroups[this.getSelectedIndex()][0].count;

         for (int option = 0; option < count; option++) {
            if (this.buttonGroups[this.getSelectedIndex()][0].isIndexVisible(option)) {
               this.drawFrame(
                  g, 0, option * this.buttonGroups[this.getSelectedIndex()][0].step, this.buttonGroups[this.getSelectedIndex()][0].width, 26, -17, 84, 5, 1, 1
               );
               // The row marker icon; the open view draws icon 396 in the same place instead.
               IconPainter.drawIcon(g, 395, 0, 6, option * this.buttonGroups[this.getSelectedIndex()][0].step + 8, 20);
               // The pressed row's title is drawn one pixel lower, to show that the row is
               // pressed.
               if (this.buttonGroups[this.getSelectedIndex()][0].hitIndex == option) {
                  TextStyle.drawPlain(g, this.labels[0][option], 22, option * this.buttonGroups[this.getSelectedIndex()][0].step + 13, 0, -1);
               } else {
                  TextStyle.drawPlain(g, this.labels[0][option], 22, option * this.buttonGroups[this.getSelectedIndex()][0].step + 12, 0, -1);
               }

               // Thumbnails are right-aligned, 25 pixels apart: with three rewards the slots start
               // at width - 75, width - 50 and width - 25.
               if (this.itemSlots != null && this.itemSlots[option] != null) {
                  for (int slot = 0; slot < this.itemSlots[option].length; slot++) {
                     if (this.itemSlots[option][slot] != null) {
                        // Draws a backing tile, then the item's tile chosen by its type's cost
                        // field, with the item tile offset by 12 pixels.
                        TextureUtil.drawScaledTileAt(
                           g,
                           53,
                           0,
                           this.buttonGroups[this.getSelectedIndex()][0].width - this.itemSlots[option].length * 25 + slot * 25,
                           2 + option * this.buttonGroups[this.getSelectedIndex()][0].step,
                           22,
                           22
                        );
                        TextureUtil.drawTileAlpha(
                           g,
                           this.itemSlots[option][slot].getType().cost,
                           0,
                           this.buttonGroups[this.getSelectedIndex()][0].width - this.itemSlots[option].length * 25 + slot * 25 + 12,
                           1 + option * this.buttonGroups[this.getSelectedIndex()][0].step + 12,
                           95,
                           (byte) 3
                        );
                        // The overlay tile marks slots whose isBundle flag buildItemSlots left
                        // set.
                        if (this.itemSlots[option][slot].isBundle) {
                           TextureUtil.drawTile(
                              g,
                              44,
                              0,
                              this.buttonGroups[this.getSelectedIndex()][0].width - this.itemSlots[option].length * 25 + slot * 25 + 2,
                              2 + option * this.buttonGroups[this.getSelectedIndex()][0].step + 2,
                              80
                           );
                        }
                     }
                  }
               }
            }
         }

         this.prepareGraphics(g);
         this.buttonGroups[this.getSelectedIndex()][0].paintWithOffset(g, -4, -10);
      } else {
         this.paintWith(g, this.buttonGroups[this.getSelectedIndex()][2]);
         this.drawFrame(
            g, 0, 0 * this.buttonGroups[this.getSelectedIndex()][2].step, this.buttonGroups[this.getSelectedIndex()][2].width, 26, -17, 84, 5, 1, 1
         );
         // While the header is pressed the text drops one pixel and the close icon is drawn faded
         // at alpha 30; reset restores the graphics state afterwards.
         if (this.buttonGroups[this.getSelectedIndex()][2].hitIndex == 0) {
            TextStyle.drawPlain(g, this.labels[0][this.selectedOption], 22, 13, 0, -1);
            g.setAlpha(30);
            IconPainter.drawIcon(g, 398, 0, this.buttonGroups[this.getSelectedIndex()][2].width - 21, 5, 20);
            g.reset();
         } else {
            TextStyle.drawPlain(g, this.labels[0][this.selectedOption], 22, 12, 0, -1);
            IconPainter.drawIcon(g, 398, 0, this.buttonGroups[this.getSelectedIndex()][2].width - 22, 4, 20);
         }

         IconPainter.drawIcon(g, 396, 0, 6, 0 * this.buttonGroups[this.getSelectedIndex()][2].step + 8, 20);
         this.prepareGraphics(g);
         this.paintWith(g, this.buttonGroups[this.getSelectedIndex()][1]);
         int count = this.buttonGroups[this.getSelectedIndex()][1].count;

         for (int line = 0; line < count; line++) {
            TextStyle.drawWidth(TextStyle.style0, g, (String) this.optionLines.get(line), 2, 6 + line * this.buttonGroups[this.getSelectedIndex()][1].step, 0, -1, 0);
         }

         this.prepareGraphics(g);
         this.buttonGroups[this.getSelectedIndex()][1].paintWithOffset(g, -12, -10);
         // The reward row uses the same x positions as slotButtons (75 + slot * 35), so each icon
         // lies under its hit area from createHitAreas.
         if (this.itemSlots != null && this.itemSlots.length > 0 && this.itemSlots[this.selectedOption] != null) {
            TextStyle.drawPlain(g, Caption.rewardsLabel, 16, this.getHeaderHeight() + this.height - 52, 0, -1);

            for (int slot = 0; slot < this.itemSlots[this.selectedOption].length; slot++) {
               if (this.itemSlots[this.selectedOption][slot] != null) {
                  // The last argument highlights the slot whose Item equals selectedSlot, set by
                  // hit code 3000.
                  this.drawItemSlotNoBorder(
                     g,
                     75 + slot * 35,
                     this.getHeaderHeight() + this.height - 72,
                     this.itemSlots[this.selectedOption][slot],
                     this.selectedSlot != null && this.selectedSlot.equals(this.itemSlots[this.selectedOption][slot])
                  );
               }
            }
         }
      }
   }

   /**
    * Same layout as drawOptions, but uses the guide captions and detailLines and has no reward
    * row.
    */
   private void drawDetails(Graphics g) {
      this.drawFrameDefault(g, 7, this.getHeaderHeight() + 5, this.width - 8 - 6, this.getViewHeight() - 10, 4, 55, 56);
      if (!this.detailsOpen) {
         this.paintWith(g, this.buttonGroups[this.getSelectedIndex()][0]);
         int count = this.buttonGroups[this.getSelectedIndex()][0].count;

         for (int entry = 0; entry < count; entry++) {
            if (this.buttonGroups[this.getSelectedIndex()][0].isIndexVisible(entry)) {
               this.drawFrame(
                  g, 0, entry * this.buttonGroups[this.getSelectedIndex()][0].step, this.buttonGroups[this.getSelectedIndex()][0].width, 26, -17, 84, 5, 1, 1
               );
               IconPainter.drawIcon(g, 395, 0, 6, entry * this.buttonGroups[this.getSelectedIndex()][0].step + 8, 20);
               if (this.buttonGroups[this.getSelectedIndex()][0].hitIndex == entry) {
                  TextStyle.drawPlain(g, this.captions[0][entry], 22, entry * this.buttonGroups[this.getSelectedIndex()][0].step + 13, 0, -1);
               } else {
                  TextStyle.drawPlain(g, this.captions[0][entry], 22, entry * this.buttonGroups[this.getSelectedIndex()][0].step + 12, 0, -1);
               }
            }
         }

         this.prepareGraphics(g);
      } else {
         this.paintWith(g, this.buttonGroups[this.getSelectedIndex()][2]);
         this.drawFrame(
            g, 0, 0 * this.buttonGroups[this.getSelectedIndex()][2].step, this.buttonGroups[this.getSelectedIndex()][2].width, 26, -17, 84, 5, 1, 1
         );
         if (this.buttonGroups[this.getSelectedIndex()][2].hitIndex == 0) {
            TextStyle.drawPlain(g, this.captions[0][this.selectedDetail], 22, 13, 0, -1);
            g.setAlpha(30);
            IconPainter.drawIcon(g, 398, 0, this.buttonGroups[this.getSelectedIndex()][2].width - 21, 5, 20);
            g.reset();
         } else {
            TextStyle.drawPlain(g, this.captions[0][this.selectedDetail], 22, 12, 0, -1);
            IconPainter.drawIcon(g, 398, 0, this.buttonGroups[this.getSelectedIndex()][2].width - 22, 4, 20);
         }

         IconPainter.drawIcon(g, 396, 0, 6, 0 * this.buttonGroups[this.getSelectedIndex()][2].step + 8, 20);
         this.prepareGraphics(g);
         this.paintWith(g, this.buttonGroups[this.getSelectedIndex()][1]);
         int count = this.buttonGroups[this.getSelectedIndex()][1].count;

         for (int line = 0; line < count; line++) {
            TextStyle.drawWidth(TextStyle.style0, g, (String) this.detailLines.get(line), 2, 6 + line * this.buttonGroups[this.getSelectedIndex()][1].step, 0, -1, 0);
         }

         this.prepareGraphics(g);
         this.buttonGroups[this.getSelectedIndex()][1].paintWithOffset(g, -12, -10);
      }
   }

   /**
    * Starts every slider that exists, skipping the null entries, and then sets the join button
    * state.
    */
   @Override
   public final void startThreads() {
      for (int group = 0; group < this.buttonGroups.length; group++) {
         for (int index = 0; index < this.buttonGroups[group].length; index++) {
            if (this.buttonGroups[group][index] != null) {
               this.buttonGroups[group][index].startThreads();
            }
         }
      }

      if (this.itemList != null) {
         this.itemList.startThreads();
      }

      // Join is enabled only while an option is open and selectedOption is 2 to 11, the range that
      // the 1011 case in handleHit maps to an action.
      if (this.optionsOpen && this.selectedOption > 1 && this.selectedOption < 12) {
         this.closeButton.setDisabled(false);
      } else {
         this.closeButton.setDisabled(true);
      }
   }

   /**
    * Dispatches on the hit codes registered in createHitAreas and on the join button code 1011.
    */
   @Override
   public final void handleHit(MapObject hit, int x, int y) {
      super.handleHit(hit, x, y);
      // A category tab click changes selectedIndex and rebuilds the grid before the switch, so the
      // item list below is for the new category.
      if (hit.kind >= 1020 && hit.kind < 1030 && hit.anchor.pressedIndex >= 0) {
         this.selectedIndex = hit.anchor.pressedIndex;
         this.rebuildList();
      }

      Vector items = itemsForCategory(this.selectedIndex);
      switch (hit.kind) {
         case 1010:
            // Acts only when the pressed cell holds an entry; cells past the end of the last row
            // are ignored.
            if (this.itemList.pressedIndex >= 0 && this.itemList.pressedIndex < items.size()) {
               // Every choice here needs a positive coin count; otherwise a text box shows the
               // coins-required message.
               if (Player.getInstance().coins > 0) {
                  ShopItem item;
                  // An entry with action code -2 only shows a special-event message and does
                  // nothing else.
                  if ((item = (ShopItem) items.get(this.itemList.pressedIndex)).actionCode == -2) {
                     this.focusWidget = this.addTextBox(Caption.specialEventMessage, this, x, y, 180);
                     break;
                  }

                  // Sub-code 57 opens a popup of five destinations whose ids 2001 to 2005 match
                  // the cases in postEventFrom.
                  if (item.subCode == 57) {
                     Vector options = new Vector();
                     options.addElement(new MenuItem(2001, Caption.teleportOptions[0]));
                     options.addElement(new MenuItem(2002, Caption.teleportOptions[1]));
                     options.addElement(new MenuItem(2003, Caption.teleportOptions[2]));
                     options.addElement(new MenuItem(2004, Caption.teleportOptions[3]));
                     options.addElement(new MenuItem(2005, Caption.teleportOptions[4]));
                     // The list always holds the five entries added just above, so this branch is
                     // always taken.
                     if (options.size() > 0) {
                        String[] optionLabels = new String[options.size()];
                        short[] optionIds = new short[options.size()];

                        for (int index = 0; index < options.size(); index++) {
                           MenuItem option = (MenuItem) options.elementAt(index);
                           optionLabels[index] = option.label;
                           optionIds[index] = (short) option.id;
                        }

                        this.focusWidget = this.addSprite(this, x, y, new StringTable(3000, optionIds, optionLabels));
                     }
                     break;
                  }

                  // Other entries ask for confirmation with code 2001. That code is also case 2001
                  // below, which reads the entry at itemList.pressedIndex again, so pressedIndex
                  // must not change before the reply arrives.
                  Game2.getInstance().host.showConfirm(Util.format(Caption.confirmJoinFormat, item.title), 2001, this);
                  return;
               }

               this.focusWidget = this.addTextBox(Caption.coinsRequiredMessage, this, x, y, 180);
               return;
            }
            break;
         // The join button; selectedOption picks the server action, and options outside 2 to 11
         // reach goBack without sending anything.
         case 1011:
            if (Player.getInstance().coins == 0) {
               GameScreen.clearDragWidget().showMessage(Caption.coinsRequiredJoinMessage, -1);
               return;
            }

            switch (this.selectedOption) {
               case 2:
               case 6:
               case 7:
               case 8:
               case 9:
                  GameScreen.clearDragWidget();
                  GameScreen.sendAction(32);
                  break;
               case 3:
                  GameScreen.clearDragWidget();
                  GameScreen.sendAction(102);
                  break;
               case 4:
                  GameScreen.clearDragWidget();
                  GameScreen.sendAction(98);
                  break;
               case 5:
                  GameScreen.clearDragWidget();
                  GameScreen.sendAction(59);
                  break;
               case 10:
                  GameScreen.clearDragWidget();
                  GameScreen.sendAction(99);
                  break;
               // Option 11 moves to map 86 only while startItem is available and the player is not
               // already on map 86.
               case 11:
                  if (startItem.isAvailable()) {
                     if (GameScreen.clearDragWidget().mapId == 86) {
                        GameScreen.clearDragWidget().showMessage(Caption.alreadyOnMapMessage, -2560);
                        break;
                     }

                     GameScreen.clearDragWidget().pendingAction = new GameEvent(86, 0, 0);
                     break;
                  }

                  GameScreen.clearDragWidget().showMessage(Caption.eventNotOpenMessage, -1);
                  return;
            }

            // Every path through the inner switch except the closed case of option 11 closes this
            // screen.
            this.goBack();
            return;
         // Sub-code 0 or more builds a pending event from the action and sub-codes. Otherwise a
         // non-negative action code either starts the map 86 move (code 30) or is sent to the
         // server. A negative action and sub-code does nothing except goBack.
         case 2001:
            ShopItem item = (ShopItem) items.get(this.itemList.pressedIndex);
            if (item.subCode >= 0) {
               GameScreen.clearDragWidget().pendingAction = new GameEvent(item.actionCode, -1, -1, item.subCode, 0, 0);
            } else if (item.actionCode >= 0) {
               // Uses the same availability and map checks as option 11 of the join button.
               if (item.actionCode == 30) {
                  if (!startItem.isAvailable()) {
                     GameScreen.clearDragWidget().showMessage(Caption.eventNotOpenMessage, -1);
                     return;
                  }

                  if (GameScreen.clearDragWidget().mapId == 86) {
                     GameScreen.clearDragWidget().showMessage(Caption.alreadyOnMapMessage, -2560);
                  } else {
                     GameScreen.clearDragWidget().pendingAction = new GameEvent(86, 0, 0);
                  }
               } else {
                  GameScreen.clearDragWidget();
                  GameScreen.sendAction(item.actionCode);
               }
            }

            this.goBack();
            break;
         // Opens an item popup just right of the clicked icon's hit area and remembers the item so
         // it is highlighted.
         case 3000:
            this.selectedSlot = (Item) hit.payload;
            this.focusWidget = Engine.addItemIcon(this, hit.x2 + 2, hit.y1, 32, this.selectedSlot);
            AudioManager.getInstance().playClick();
            return;
         // Opening a guide entry rewraps its body 48 pixels narrower than the screen and replaces
         // the body slider, so the scroll range matches the new line count.
         case 8980:
            if (hit.anchor.pressedIndex >= 0) {
               this.selectedDetail = hit.anchor.pressedIndex;
               String[] paragraphs = Util.split(this.captions[1][this.selectedDetail], "\\n");
               this.detailLines.clear();

               for (int index = 0; index < paragraphs.length; index++) {
                  this.detailLines.addAll(TextStyle.wrapWords(TextStyle.style0, paragraphs[index], this.width - 8 - 40));
               }

               this.buttonGroups[3][1] = new Slider((byte) 1, 13, this.getHeaderHeight() + 45, this.width - 8 - 18, 120, 15, this.detailLines.size());
               this.detailsOpen = true;
               return;
            }
            break;
         case 8981:
            this.detailsOpen = false;
            return;
         // Same steps as 8980 for the option list; selectedOption also picks the reward row and
         // the join action.
         case 9980:
            if (hit.anchor.pressedIndex >= 0) {
               this.selectedOption = hit.anchor.pressedIndex;
               String[] paragraphs = Util.split(this.labels[1][this.selectedOption], "\\n");
               this.optionLines.clear();

               for (int index = 0; index < paragraphs.length; index++) {
                  this.optionLines.addAll(TextStyle.wrapWords(TextStyle.style0, paragraphs[index], this.width - 8 - 40));
               }

               this.buttonGroups[2][1] = new Slider((byte) 1, 13, this.getHeaderHeight() + 45, this.width - 8 - 18, 105, 15, this.optionLines.size());
               this.optionsOpen = true;
               return;
            }
            break;
         case 9981:
            this.optionsOpen = false;
            return;
      }
   }

   /**
    * Replaces the grid for the current category with 7 columns and ceil(n / 7) rows; 12 entries
    * give 2 rows, and the visible area is three cells high.
    */
   private void rebuildList() {
      this.itemList = new GridSlider(
         (byte) 1,
         6,
         this.getHeaderHeight() + 25,
         this.cellWidth * 7,
         this.cellWidth * 3,
         this.cellWidth,
         Util.ceilDiv(itemsForCategory(this.selectedIndex).size(), 7),
         7
      );
   }

   /**
    * Maps each destination id from the popup to a map id and target coordinates, then closes the
    * screen.
    */
   @Override
   public final void postEventFrom(int eventId, Object data, Widget source) {
      switch (eventId) {
         case 2001:
            purchaseItem(57, 958, 443);
            this.goBack();
            break;
         case 2002:
            purchaseItem(65, 906, 137);
            this.goBack();
            break;
         case 2003:
            purchaseItem(87, 969, 150);
            this.goBack();
            break;
         case 2004:
            purchaseItem(79, 1036, 141);
            this.goBack();
            break;
         case 2005:
            purchaseItem(73, 751, 178);
            this.goBack();
      }
   }

   @Override
   public final void postEvent(int eventId, Object data) {
   }

   /**
    * Refuses the move when none of the three ticket entries is available or the player is already
    * on that map; otherwise sets a pending event for the map and coordinates.
    */
   private static void purchaseItem(int mapId, int targetX, int targetY) {
      // The ticket fields refer to the category 6 entries created last in the static loop.
      if (!ticketItemA.isAvailable() && !ticketItemB.isAvailable() && !ticketItemC.isAvailable()) {
         GameScreen.clearDragWidget().showMessage(Caption.teleportClosedMessage, -1);
      } else if (GameScreen.clearDragWidget().mapId == mapId) {
         GameScreen.clearDragWidget().showMessage(Caption.alreadyThereMessage, -2560);
      } else {
         GameScreen.clearDragWidget().pendingAction = new GameEvent(mapId, targetX, targetY);
      }
   }

   static {
      // Fills the shared item list for each of the seven tabs
      int category = 0;

      // Each category gets a start entry, three ticket entries and five entries titled
      // scheduleTitles[2]. Categories 0, 2 and 4 add titles 3 and 7 (category 2 also title 5),
      // categories 1, 3 and 5 add titles 4 and 8, and category 6 adds titles 6 and 5. That gives
      // 11 entries per category, or 12 for category 2.
      while (true) {
         if (category >= 7) {
            Collections.sort(allItems, ShopItem.comparator);
            break;
         }

         // The four static fields are overwritten on each pass; only the last pass's entries stay
         // referenced after the loop.
         startItem = new ShopItem(category, Caption.scheduleTitles[0], 64800, 67500, -1, 30);
         allItems.add(startItem);
         ticketItemA = new ShopItem(category, Caption.scheduleTitles[1], 32400, 36000, 57, -1);
         allItems.add(ticketItemA);
         ticketItemB = new ShopItem(category, Caption.scheduleTitles[1], 50400, 54000, 57, -1);
         allItems.add(ticketItemB);
         ticketItemC = new ShopItem(category, Caption.scheduleTitles[1], 68400, 72000, 57, -1);
         allItems.add(ticketItemC);
         allItems.add(new ShopItem(category, Caption.scheduleTitles[2], 24600, 25200, -1, 99));
         allItems.add(new ShopItem(category, Caption.scheduleTitles[2], 35400, 36000, -1, 99));
         allItems.add(new ShopItem(category, Caption.scheduleTitles[2], 46200, 46800, -1, 99));
         allItems.add(new ShopItem(category, Caption.scheduleTitles[2], 57000, 57600, -1, 99));
         allItems.add(new ShopItem(category, Caption.scheduleTitles[2], 67800, 68400, -1, 99));
         // Categories 0 to 5 choose their extra entries by parity; category 6 skips this branch
         // and takes the block below.
         if (category < 6) {
            if (category % 2 == 0) {
               allItems.add(new ShopItem(category, Caption.scheduleTitles[3], 73200, 73800, -1, 32));
               allItems.add(new ShopItem(category, Caption.scheduleTitles[7], 77400, 78000, -1, 105));
               if (category == 2) {
                  allItems.add(new ShopItem(category, Caption.scheduleTitles[5], 61200, 63000, -1, -2));
               }
            } else {
               allItems.add(new ShopItem(category, Caption.scheduleTitles[4], 72000, 72600, -1, 32));
               allItems.add(new ShopItem(category, Caption.scheduleTitles[8], 75600, 76200, -1, 93));
            }
         }

         if (category == 6) {
            allItems.add(new ShopItem(category, Caption.scheduleTitles[6], 39600, 41400, 85, 57));
            allItems.add(new ShopItem(category, Caption.scheduleTitles[5], 61200, 63000, -1, -2));
         }

         category++;
      }
   }
}
