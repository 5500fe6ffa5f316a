/*
 * Keeps an ordered list of child components and treats the last one as the top child, which render
 * paints last and startAnimation slides. Adding, removing, moving or laying out children
 * recomputes the panel's bounding box in updateBounds. That method also stores the full size in
 * contentWidth and contentHeight and resizes the two scroll listeners. expand and collapse start
 * an open or close transition by setting scrollState and the listener lengths, and updateAnimation
 * settles it through setOpen once a listener finishes. updateAnimation also carries the other
 * children along with a sliding top child. render clips to a window anchored by alignment while a
 * listener is active, then draws the children plus extra content chosen by mode: a cached icon
 * backdrop, status text, cooldown overlays, buff icons or a player and target header.
 */
package game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.tgame.model.Caption;

import java.math.BigDecimal;
import java.util.Vector;

public final class ContainerPanel extends Engine {
   /**
    * Children in paint order; the last element is the top child returned by startThreads, painted
    * after all others and outside render's visibility test.
    */
   public Vector children = new Vector();
   /**
    * Items positioned by layoutRadial; set only through setRadialLayout, which lays them out at
    * once.
    */
   public Vector radialItems;
   /**
    * Icons drawn by renderStatus in mode 5; entry i is paired with the i-th active spell, and a
    * null vector skips drawing.
    */
   public Vector statusItems;
   /**
    * Acts as the open flag: setOpen writes it, and when scrollState is 0 it decides whether
    * updateBounds keeps the full size and whether render draws the panel.
    */
   public boolean autoLayout = true;
   /**
    * Set by expand and collapse, cleared by setOpen; while set, render draws the panel if width or
    * y is above zero even when autoLayout is false.
    */
   private boolean animating = false;
   public boolean enabled;
   /**
    * Listeners for axis codes 2 and 3; their lengths follow the visible width and height, and
    * either one being active puts render into clipped mode.
    */
   public TapListener hScroll;
   public TapListener vScroll;
   /**
    * Slide listeners on the top child created by startAnimation; both are cleared together once
    * neither is active.
    */
   private TapListener xSlide;
   private TapListener ySlide;
   /**
    * Full unclipped size from the last updateBounds or collapse; expand and setOpen(true) restore
    * width and height to it.
    */
   public short contentWidth;
   public short contentHeight;
   private WidgetContainer owner;
   /**
    * Selects where render anchors the clip window within the content, 0 to 7; other values draw
    * without clipping.
    */
   private byte alignment;
   /**
    * Selects render's extra drawing: 2 text lines, 3 the cached backdrop, 4 the header (with
    * alignment 0), 5 cooldowns, 6 buff icons.
    */
   private byte mode;
   /**
    * 1 while opening (set by expand), 2 while closing (set by collapse), 0 once setOpen has
    * settled the state.
    */
   public byte scrollState;
   /**
    * Graphics state saved by renderClipped and handed back to placeAt and setClip after clipped
    * drawing; scale and clipWidth hold the clip width and clip height respectively.
    */
   private int clipX;
   private int clipY;
   private int scale;
   private int clipWidth;
   private int frameWidth;
   private int frameHeight;
   /**
    * Radial layout parameters: center and radius in pixels, angles in degrees.
    */
   private int centerX;
   private int centerY;
   private int radius;
   private int startAngle;
   private int angleStep;
   /**
    * When true, updateAnimation calls expand after both slides finish.
    */
   private boolean pendingFit;
   public boolean locked;
   /**
    * Backdrop for mode 3, shared by every instance because it is static.
    */
   public static CachedTexture cachedBackdrop;

   /**
    * Scroll listeners are sized from the inherited width and height as they stand when
    * construction runs.
    */
   public ContainerPanel(WidgetContainer owner, byte alignment, int mode) {
      this.hScroll = new TapListener(this, (byte)2, this.width);
      this.vScroll = new TapListener(this, (byte)3, this.height);
      this.owner = owner;
      this.alignment = alignment;
      this.mode = (byte)mode;
   }

   /**
    * Uses alignment 2, so a clipped reveal is anchored at the bottom of the content; mode stays 0,
    * which none of render's mode cases handles.
    */
   public ContainerPanel(WidgetContainer owner, byte unused) {
      this.hScroll = new TapListener(this, (byte)2, this.width);
      this.vScroll = new TapListener(this, (byte)3, this.height);
      this.owner = owner;
      this.alignment = 2;
   }

   /**
    * Only the child that is top at the time of the call is driven, with axis codes 0 and 1 and the
    * given offsets; updateAnimation carries the other children along while the panel is settled.
    */
   public final void startAnimation(int dx, int dy, boolean fitAfter) {
      this.pendingFit = fitAfter;
      Component2 top = this.startThreads();
      this.xSlide = new TapListener(top, (byte)0, dx);
      this.ySlide = new TapListener(top, (byte)1, dy);
   }

   /**
    * The item's skin is set to this panel before it leaves the list; bounds are then recomputed
    * from the remaining children.
    */
   public final void removeItem(Component2 item) {
      item.skin = this;
      this.children.remove(item);
      this.updateBounds();
   }

   /**
    * Index 0 is the bottom of the paint order, so the new item is painted first and becomes the
    * top only if the list was empty.
    */
   public final void addItemAtFront(Component2 item) {
      item.skin = this;
      this.children.insertElementAt(item, 0);
      this.updateBounds();
   }

   /**
    * Example: children at (10,20) sized 30x40 and at (5,50) sized 10x10 give x 5, y 20, width
    * max(35,10)=35 and height max(40,40)=40. With no children everything stays 0.
    */
   private void updateBounds() {
      this.height = 0;
      this.width = 0;
      this.y = 0;
      this.x = 0;

      int i;
      Component2 child;
      // The first pass finds the minimum corner, which the second pass needs before it measures
      // extents.
      for(i = 0; i < this.children.size(); ++i) {
         child = (Component2)this.children.elementAt(i);
         if (i == 0) {
            this.x = child.x;
            this.y = child.y;
         } else {
            if (child.x < this.x) {
               this.x = child.x;
            }

            if (child.y < this.y) {
               this.y = child.y;
            }
         }
      }

      // Extents are measured from the minimum corner; width and height start at 0, so they never
      // go negative.
      for(i = 0; i < this.children.size(); ++i) {
         child = (Component2)this.children.elementAt(i);
         if (child.x + child.width - this.x > this.width) {
            this.width = (short)(child.x + child.width - this.x);
         }

         if (child.y + child.height - this.y > this.height) {
            this.height = (short)(child.y + child.height - this.y);
         }
      }

      // Full size is recorded before scrollState may zero the visible size.
      this.hScroll.setLength(this.width);
      this.vScroll.setLength(this.height);
      this.contentWidth = this.width;
      this.contentHeight = this.height;
      // A pending open or close transition is settled at once, so any change to the children ends
      // a transition; otherwise autoLayout keeps the full size or collapses it to zero.
      if (this.scrollState == 2) {
         this.setOpen(false);
      } else if (this.scrollState == 1) {
         this.setOpen(true);
      } else if (this.autoLayout) {
         this.hScroll.setLength(this.width);
         this.vScroll.setLength(this.height);
      } else {
         this.height = 0;
         this.width = 0;
         this.hScroll.setLength(this.width);
         this.vScroll.setLength(this.height);
      }
   }

   /**
    * Returns the last child, or null when there are none; updateAnimation and render both check
    * for null.
    */
   public final Component2 startThreads() {
      return this.children.size() > 0 ? (Component2)this.children.lastElement() : null;
   }

   /**
    * lastElement throws NoSuchElementException on an empty list. The item moves to the end, then
    * the previous top moves after it, so unless the item already was the top it ends just below
    * the previous top.
    */
   public final void bringToFront(Component2 item) {
      Object previousTop = this.children.lastElement();
      this.children.removeElement(item);
      this.children.addElement(item);
      if (!item.equals(previousTop)) {
         this.children.removeElement(previousTop);
         this.children.addElement(previousTop);
      }
   }

   /**
    * Works in two stages: it first settles an open or close transition, then advances the slides
    * on the top child.
    */
   public final void updateAnimation() {
      boolean hDone = this.hScroll.isDone();
      boolean vDone = this.vScroll.isDone();
      // When one axis finishes while the other is inactive, setOpen fixes the final state: open if
      // scrollState was 1, closed otherwise.
      if (hDone && !this.vScroll.isActive() || vDone && !this.hScroll.isActive()) {
         this.setOpen(this.scrollState == 1);
      }

      Component2 top;
      // Slides advance only while the panel is closed and not in transition, a top child exists,
      // and that child reports no hit area at 0.
      if (this.xSlide != null && this.ySlide != null && !this.isExpanded() && !this.isMoving() && (top = this.startThreads()) != null && !top.hasHitArea(0)) {
         // The top child's position is sampled before the slide listeners run, so any movement
         // they cause can be copied onto the other children.
         short oldX = top.x;
         short oldY = top.y;
         this.xSlide.isDone();
         this.ySlide.isDone();
         // Example: if the top child moves from (40,10) to (46,10), every other child shifts by
         // (6,0) and the bounds are recomputed.
         this.moveItemsExcept(top.x - oldX, top.y - oldY, top);
         // Slide state is dropped only when both axes are done; pendingFit then opens the panel.
         if (!this.xSlide.isActive() && !this.ySlide.isActive()) {
            this.xSlide = null;
            this.ySlide = null;
            if (this.pendingFit) {
               this.expand();
            }
         }

      }
   }

   /**
    * Skips the item by equals rather than identity and moves each other child through setPosition;
    * bounds are recomputed once at the end.
    */
   private void moveItemsExcept(int dx, int dy, Component2 skipped) {
      for(int i = 0; i < this.children.size(); ++i) {
         Component2 child = (Component2)this.children.elementAt(i);
         if (!child.equals(skipped)) {
            child.setPosition(child.x + dx, child.y + dy);
         }
      }

      this.updateBounds();
   }

   /**
    * Draws in this order: optional clip setup, the panel and all children but the top, mode
    * overlays, the mode 4 header, the top child under the saved clip settings, then the
    * translation read on entry.
    */
   public final void render(Graphics g) {
      int savedX = g.translateX;
      int savedY = g.translateY;
      // Alignment picks which part of the content stays visible. Example: contentWidth 100 and
      // width 40 with alignment 1 put left at x+60, so the rightmost 40 pixels show; alignments 4
      // to 7 keep one axis at full content size.
      if (this.hScroll.isActive() || this.vScroll.isActive()) {
         switch (this.alignment) {
            case 0:
               this.renderClipped(g, this.x, this.y, this.width, this.height);
               break;
            case 1:
               this.renderClipped(g, this.x + this.contentWidth - this.width, this.y, this.width, this.height);
               break;
            case 2:
               this.renderClipped(g, this.x, this.y + this.contentHeight - this.height, this.width, this.height);
               break;
            case 3:
               this.renderClipped(g, this.x + this.contentWidth - this.width, this.y + this.contentHeight - this.height, this.width, this.height);
               break;
            case 4:
               this.renderClipped(g, this.x, this.y, this.contentWidth, this.height);
               break;
            case 5:
               this.renderClipped(g, this.x, this.y + this.contentHeight - this.height, this.contentWidth, this.height);
               break;
            case 6:
               this.renderClipped(g, this.x + this.contentWidth - this.width, this.y, this.width, this.contentHeight);
               break;
            case 7:
               this.renderClipped(g, this.x, this.y, this.width, this.contentHeight);
         }
      }

      // Panel content is drawn when open, or during a transition while it still has width or a
      // positive y.
      if (this.animating && (this.width > 0 || this.y > 0) || this.autoLayout) {
         // The origin is the panel position plus the game's global offset.
         this.placeAt(g, this.x + Game2.getInstance().offset.x, this.y + Game2.getInstance().offset.y);
         switch (this.mode) {
            case 3:
               // the backdrop is composed once and shared by all panels
               if (cachedBackdrop == null) {
                  // The size and icon positions are in units multiplied by the game scale, on a
                  // grid that steps by 25 units.
                  cachedBackdrop = CachedTexture.create(95 * Game2.getInstance().scale, 45 * Game2.getInstance().scale);
                  Pixmap pixmap = cachedBackdrop.pixmap;
                  // Cleared to fully transparent, and icons are copied with Blending.None so their
                  // pixels replace rather than blend.
                  pixmap.setColor(new Color(0.0F, 0.0F, 0.0F, 0.0F));
                  pixmap.fill();
                  TextureUtil.drawPixmapSafe(pixmap, IconPainter.getIcon(687).pixmap, 75 * Game2.getInstance().scale, 0 * Game2.getInstance().scale, Pixmap.Blending.None);
                  TextureUtil.drawPixmapSafe(pixmap, IconPainter.getIcon(82).pixmap, 75 * Game2.getInstance().scale, 25 * Game2.getInstance().scale, Pixmap.Blending.None);
                  TextureUtil.drawPixmapSafe(pixmap, IconPainter.getIcon(36).pixmap, 50 * Game2.getInstance().scale, 0 * Game2.getInstance().scale, Pixmap.Blending.None);
                  TextureUtil.drawPixmapSafe(pixmap, IconPainter.getIcon(648).pixmap, 50 * Game2.getInstance().scale, 25 * Game2.getInstance().scale, Pixmap.Blending.None);
                  TextureUtil.drawPixmapSafe(pixmap, IconPainter.getIcon(49).pixmap, 25 * Game2.getInstance().scale, 0 * Game2.getInstance().scale, Pixmap.Blending.None);
                  TextureUtil.drawPixmapSafe(pixmap, IconPainter.getIcon(647).pixmap, 25 * Game2.getInstance().scale, 25 * Game2.getInstance().scale, Pixmap.Blending.None);
                  // The optional icons reflect Game2.hidden and alertCount when the backdrop is
                  // composed; later changes show only if cachedBackdrop becomes null again.
                  if (!Game2.hidden) {
                     TextureUtil.drawPixmapSafe(pixmap, IconPainter.getIcon(81).pixmap, 0 * Game2.getInstance().scale, 0 * Game2.getInstance().scale, Pixmap.Blending.None);
                  }

                  if (Player.getInstance().alertCount > 0) {
                     TextureUtil.drawPixmapSafe(pixmap, IconPainter.getIcon(660).pixmap, 0 * Game2.getInstance().scale, 25 * Game2.getInstance().scale, Pixmap.Blending.None);
                  }

                  cachedBackdrop.toTexture();
               }

               g.drawTexture(cachedBackdrop, 0, 0);
               break;
         }

         // Stops before the last child, which is painted at the end of render after the clip
         // settings are handed back.
         for(int i = 0; i < this.children.size() - 1; ++i) {
            Component2 child = (Component2)this.children.elementAt(i);
            this.placeAt(g, child.getX(), child.getY());
            child.paint(g);
         }

         // The origin is reset because each child moved it.
         this.placeAt(g, this.x + Game2.getInstance().offset.x, this.y + Game2.getInstance().offset.y);
         switch (this.mode) {
            case 2: {
               // Lines are right-aligned at width - 5, start 10 below the panel height and step
               // down 10 for each line drawn.
               int textY = this.height;
               int textX = this.width - 5;
               textY += 10;
               TextStyle.drawPlain(g, "XY: " + Player.getInstance().x + ", " + Player.getInstance().y, textX, textY, 1, -1);
               // Timer lines appear only while the drag widget reports moving status and a nonzero
               // animFrame.
               if (GameScreen.clearDragWidget().isMovingStatus() && GameScreen.clearDragWidget().animFrame != 0) {
                  // With a border, this shows the whole seconds since the game screen's
                  // lastTickTime plus counters chosen by panel kind; kind 6 shows both counterB
                  // and counterD.
                  if (GameScreen.clearDragWidget().hasBorder) {
                     textY += 10;
                     TextStyle.drawPlain(g, Caption.et + Util.formatTime((int)((Util.now() - GameScreen.getInstance().lastTickTime) / 1000L)), textX, textY, 1, -1);
                     if (GameScreen.clearDragWidget().currentPanel().kind == 6) {
                        textY += 10;
                        TextStyle.drawPlain(g, Caption.eu + GameScreen.clearDragWidget().counterB, textX, textY, 1, -1);
                     } else if (GameScreen.clearDragWidget().currentPanel().kind == 10 || GameScreen.clearDragWidget().currentPanel().kind == 16) {
                        textY += 10;
                        TextStyle.drawPlain(g, Caption.ev + GameScreen.clearDragWidget().counterD, textX, textY, 1, -1);
                     }

                     if (GameScreen.clearDragWidget().currentPanel().kind == 6 || GameScreen.clearDragWidget().currentPanel().kind == 17) {
                        textY += 10;
                        TextStyle.drawPlain(g, Caption.eu + GameScreen.clearDragWidget().counterD, textX, textY, 1, -1);
                     }
                  } else {
                     // Remaining seconds are animFrame minus the elapsed milliseconds: animFrame
                     // 30000 with 12500 ms elapsed gives 17500 / 1000 = 17. Kinds 5, 6, 8 and 10
                     // show it even at zero or below; other kinds only while it is positive.
                     int secondsLeft = (int)((GameScreen.clearDragWidget().animFrame - (Util.now() - GameScreen.clearDragWidget().lastTickTime)) / 1000L);
                     if (GameScreen.clearDragWidget().currentPanel().kind == 5 || GameScreen.clearDragWidget().currentPanel().kind == 6 || GameScreen.clearDragWidget().currentPanel().kind == 8 || GameScreen.clearDragWidget().currentPanel().kind == 10) {
                        textY += 10;
                        TextStyle.drawPlain(g, Caption.ew + Util.formatTime(secondsLeft), textX, textY, 1, -1);
                     } else if (secondsLeft > 0) {
                        textY += 10;
                        TextStyle.drawPlain(g, Caption.ex + Util.formatTime(secondsLeft), textX, textY, 1, -1);
                     }
                  }
               }

               // Shown only with a nonzero selectionCount and an available shop item, one line
               // below the last timer line.
               ShopItem shopItem = ItemShopScreen.findFirstAvailable();
               if (Player.getInstance().selectionCount > 0 && shopItem != null) {
                  String priceText = shopItem.title + Caption.jw + Util.formatTime(Util.secondsUntil(shopItem.order));
                  // tick % 16 values 10 to 15 pick the other color, so the line flashes for 6 of
                  // every 16 ticks.
                  if (Game2.getInstance().tick % 16 >= 10) {
                     TextStyle.drawTextAligned(TextStyle.style0, g, priceText, textX, textY + 10, 1, -2560, -16777216);
                  } else {
                     TextStyle.drawTextAligned(TextStyle.style0, g, priceText, textX, textY + 10, 1, -1, -16777216);
                  }
               }
               break;
            }
            case 5:
               this.renderStatus(g);
               break;
            case 6:
               renderSlots(g);
         }
      }

      // The header is drawn from origin 0,0, so its positions are screen coordinates rather than
      // panel-relative.
      if (this.mode == 4 && this.alignment == 0) {
         this.placeAt(g, 0, 0);
         TextStyle.drawFontText(Graphics.getFont(80), g, GameScreen.getInstance().currentPanel().title, Game2.getInstance().screenWidth - 43, 7, 2, -6488, -10275328);
         // Each bar pair draws a fixed-width strip, then a second one whose width comes from the
         // player's hpBarWidth or mpBarWidth.
         TextureUtil.drawScaledTileAt(g, -9, 0, 35, 12, 73, 7);
         TextureUtil.drawScaledTileAt(g, 30, 0, 35, 12, Player.getInstance().hpBarWidth(73), 7);
         TextureUtil.drawScaledTileAt(g, -9, 0, 39, 23, 66, 7);
         TextureUtil.drawScaledTileAt(g, 31, 0, 39, 23, Player.getInstance().mpBarWidth(66), 7);
         IconPainter.drawIcon(g, 45, 0, 35, 10, 0);
         // The extra icon needs a selection and a positive scrollX2 or scrollY2 on the drag
         // widget.
         if (Player.getInstance().selectionCount != 0 && (GameScreen.clearDragWidget().scrollX2 > 0 || GameScreen.clearDragWidget().scrollY2 > 0)) {
            IconPainter.drawIcon(g, 713, 0, 18, 37, 0);
         }

         TextStyle.drawFontText(Graphics.getFont(78), g, Player.getInstance().getLabel(), 72, 15, 2, -1, -10275328);
         TextStyle.drawFontText(Graphics.getFont(78), g, Player.getInstance().getTag(), 72, 26, 2, -1, -10275328);
         // The message is centered on the screen while NetClient.sendBlockDepth is above zero.
         if (NetClient.sendBlockDepth > 0) {
            TextStyle.drawTextAligned(TextStyle.style1, g, Caption.pv, Game2.getInstance().screenWidth / 2, Game2.getInstance().screenHeight / 2, 2, -16711681, -10275328);
         }

         // Any exception while drawing the target is swallowed, so the top child and the restore
         // below still run; the type checks go Player, then Mob2, then Mob.
         try {
            if (GameScreen.getInstance().target != null) {
               if (GameScreen.getInstance().target instanceof Player) {
                  Player player = (Player)GameScreen.getInstance().target;
                  TextureUtil.drawScaledTileAt(g, -9, 0, 158, 17, 63, 7);
                  TextureUtil.drawScaledTileAt(g, 30, 0, 158, 17, player.hpBarWidth(63), 7);
                  TextureUtil.drawScaledTileAt(g, -9, 0, 157, 27, 61, 7);
                  TextureUtil.drawScaledTileAt(g, 31, 0, 157, 27, player.mpBarWidth(61), 7);
                  IconPainter.drawIcon(g, 28, 0, 130, 10, 0);
                  TextStyle.drawTextAligned(TextStyle.style0, g, GameScreen.getInstance().target.getName(), 180, 6, 2, -16646423, -11184811);
                  TextStyle.drawFontText(Graphics.getFont(78), g, GameScreen.getInstance().target.getLabel(), 188, 21, 2, -1, -10275328);
                  TextStyle.drawFontText(Graphics.getFont(78), g, GameScreen.getInstance().target.getTag(), 188, 30, 2, -1, -10275328);
                  TextureUtil.drawIcon(g, Game2.getInstance().entries[player.vocation].image, 0, 131, 11, 83);
               } else if (GameScreen.getInstance().target instanceof Mob2) {
                  Mob2 mob2 = (Mob2)GameScreen.getInstance().target;
                  TextureUtil.drawScaledTileAt(g, 30, 0, 158, 17, 63, 7);
                  TextureUtil.drawScaledTileAt(g, 31, 0, 157, 27, 63, 7);
                  IconPainter.drawIcon(g, 28, 0, 130, 10, 0);
                  if (!Game2.hidden) {
                     TextStyle.drawTextAligned(TextStyle.style0, g, GameScreen.getInstance().target.getName(), 180, 6, 2, -16646423, -11184811);
                  }

                  TextStyle.drawFontText(Graphics.getFont(78), g, GameScreen.getInstance().target.getLabel(), 188, 21, 2, -1, -10275328);
                  TextStyle.drawFontText(Graphics.getFont(78), g, GameScreen.getInstance().target.getTag(), 188, 30, 2, -1, -10275328);
                  // qF is indexed by attack range minus 1, so a range of 1 picks its first entry;
                  // colorForLevel receives the unadjusted range.
                  TextStyle.drawTextAligned(TextStyle.style0, g, Caption.qF[mob2.getAttackRange() - 1], 145, 25, 2, Util.colorForLevel(mob2.getAttackRange()), -11184811);
               } else {
                  Mob mob;
                  // Plain mobs whose template difficulty is 10 get no target block at all.
                  if (GameScreen.getInstance().target instanceof Mob && (mob = (Mob)GameScreen.getInstance().target).getTemplate().difficulty != 10) {
                     TextureUtil.drawScaledTileAt(g, -9, 0, 158, 17, 63, 7);
                     TextureUtil.drawScaledTileAt(g, 30, 0, 158, 17, mob.scaleByHp(63), 7);
                     TextureUtil.drawScaledTileAt(g, 32, 0, 157, 27, 61, 7);
                     IconPainter.drawIcon(g, 28, 0, 130, 10, 0);
                     TextStyle.drawTextAligned(TextStyle.style0, g, GameScreen.getInstance().target.getName(), 180, 6, 2, -16646423, -11184811);
                     TextStyle.drawFontText(Graphics.getFont(78), g, GameScreen.getInstance().target.getLabel(), 188, 21, 2, -1, -10275328);
                     TextStyle.drawFontText(Graphics.getFont(78), g, GameScreen.getInstance().target.getTag(), 188, 30, 2, -1, -10275328);
                     TextStyle.drawTextAligned(TextStyle.style0, g, Caption.qF[mob.facing - 1], 145, 25, 2, Util.colorForLevel(mob.facing), -11184811);
                  }
               }
            }
         } catch (Exception e) {
         }
      }

      // After clipped drawing, the origin and the clip values saved by renderClipped are handed
      // back before the top child is painted.
      if (this.hScroll.isActive() || this.vScroll.isActive()) {
         this.placeAt(g, this.clipX, this.clipY);
         g.setClip(this.scale, this.clipWidth, this.frameWidth, this.frameHeight);
      }

      // The top child is painted even when the panel is closed, because this step lies outside the
      // visibility test.
      Component2 top = this.startThreads();
      if (top != null) {
         this.placeAt(g, top.getX(), top.getY());
         top.paint(g);
      }

      // Restores the translation read on entry, so callers get it back as it was.
      this.placeAt(g, savedX, savedY);
   }

   /**
    * Uses a fixed start angle of 78 and a step of 38 degrees; positions are computed immediately.
    */
   public final void setRadialLayout(Vector items, int centerX, int centerY, int radius, int reservedX, int reservedY) {
      this.radialItems = items;
      this.centerX = centerX;
      this.centerY = centerY;
      this.radius = radius;
      this.startAngle = 78;
      this.angleStep = 38;
      this.layoutRadial();
   }

   /**
    * During a transition the target state counts: opening is expanded and closing is not;
    * otherwise autoLayout decides.
    */
   public final boolean isExpanded() {
      if (this.scrollState > 0) {
         return this.scrollState == 1;
      } else {
         return this.autoLayout;
      }
   }

   /**
    * True while either scroll listener runs or a transition is pending.
    */
   public final boolean isMoving() {
      return !this.hScroll.isActive() && !this.vScroll.isActive() && this.scrollState <= 0 ? false : true;
   }

   /**
    * When idle, the full size is saved and a close starts with both listener lengths at 0, leaving
    * the visible size for updateAnimation to settle. When a listener is already running, the panel
    * closes at once through setOpen(false).
    */
   public final void collapse() {
      this.animating = true;
      if (!this.hScroll.isActive() && !this.vScroll.isActive()) {
         this.contentWidth = this.width;
         this.contentHeight = this.height;
         this.scrollState = 2;
         this.hScroll.setLength(0);
         this.vScroll.setLength(0);
      } else {
         this.setOpen(false);
         this.height = 0;
         this.width = 0;
         this.hScroll.setLength(this.width);
         this.vScroll.setLength(this.height);
      }

   }

   /**
    * Mirrors collapse: when idle it starts an open toward contentWidth and contentHeight,
    * otherwise setOpen(true) opens at once. Both fields must already hold the full size, as
    * updateBounds or collapse leave them.
    */
   public final void expand() {
      this.animating = true;
      if (!this.hScroll.isActive() && !this.vScroll.isActive()) {
         this.scrollState = 1;
         this.hScroll.setLength(this.contentWidth);
         this.vScroll.setLength(this.contentHeight);
      } else {
         this.setOpen(true);
         this.width = this.contentWidth;
         this.height = this.contentHeight;
         this.hScroll.setLength(this.contentWidth);
         this.vScroll.setLength(this.contentHeight);
      }

   }

   /**
    * Ends any transition: scrollState 0, animating cleared, and the size set to the full content
    * or zero, with the listeners matched.
    */
   public final void setOpen(boolean open) {
      this.autoLayout = open;
      this.scrollState = 0;
      this.animating = false;
      if (open) {
         this.width = this.contentWidth;
         this.height = this.contentHeight;
         this.hScroll.setLength(this.width);
         this.vScroll.setLength(this.height);
      } else {
         this.height = 0;
         this.width = 0;
         this.hScroll.setLength(this.width);
         this.vScroll.setLength(this.height);
      }

   }

   /**
    * Saves translation, clip and view size for render to hand back, clamps the window to the view,
    * then clips to it at (left, top). Example: a view 320 wide and clipW 400 give a clip 320 wide.
    */
   private void renderClipped(Graphics g, int left, int top, int clipW, int clipH) {
      this.clipX = g.translateX;
      this.clipY = g.translateY;
      this.scale = g.getClipWidth();
      this.clipWidth = g.getClipHeight();
      this.frameWidth = g.viewWidth;
      this.frameHeight = g.viewHeight;
      if (clipW > this.frameWidth) {
         clipW = this.frameWidth;
      }

      if (clipH > this.frameHeight) {
         clipH = this.frameHeight;
      }

      this.placeAt(g, left, top);
      g.setClip(0, 0, clipW, clipH);
   }

   // places the items on a circle around (centerX, centerY), one angleStep apart
   private void layoutRadial() {
      // Angles are reduced to 0..90 within their quadrant and looked up in cosTable, scaled down
      // by 1000. The reduction covers angles up to 360, which from 78 in steps of 38 is eight
      // items (78 to 344).
      int angle = this.startAngle;
      int r = this.radius;

      for(int i = 0; i < this.radialItems.size(); ++i) {
         Component2 item = (Component2)this.radialItems.elementAt(i);
         // Screen y grows downward, so the upper quadrants subtract dy. Example: 116 falls in the
         // 90 to 180 branch and reduces to 26, which places the item left of and above the center.
         int quadrantAngle = angle;
         if (angle > 270) {
            quadrantAngle -= 270;
            int dx = HomingMissile.cosTable[90 - quadrantAngle] * r / 1000;
            int dy = HomingMissile.cosTable[quadrantAngle] * r / 1000;
            item.x = (short)(0 + dx + this.centerX);
            item.y = (short)(0 + dy + this.centerY);
         } else if (quadrantAngle > 180) {
            quadrantAngle -= 180;
            int dx = HomingMissile.cosTable[quadrantAngle] * r / 1000;
            int dy = HomingMissile.cosTable[90 - quadrantAngle] * r / 1000;
            item.x = (short)(0 - dx + this.centerX);
            item.y = (short)(0 + dy + this.centerY);
         } else if (quadrantAngle > 90) {
            quadrantAngle -= 90;
            int dx = HomingMissile.cosTable[90 - quadrantAngle] * r / 1000;
            int dy = HomingMissile.cosTable[quadrantAngle] * r / 1000;
            item.x = (short)(0 - dx + this.centerX);
            item.y = (short)(0 - dy + this.centerY);
         } else {
            int dx = HomingMissile.cosTable[quadrantAngle] * r / 1000;
            int dy = HomingMissile.cosTable[90 - quadrantAngle] * r / 1000;
            item.x = (short)(0 + dx + this.centerX);
            item.y = (short)(0 - dy + this.centerY);
         }

         // Centers the item on the computed point.
         item.setPosition(item.x - item.width / 2, item.y - item.height / 2);
         angle += this.angleStep;
      }

      this.updateBounds();
   }

   /**
    * Status item i pairs with active spell i; items past the spell count, or hidden ones, get
    * nothing drawn.
    */
   private void renderStatus(Graphics g) {
      g.resetClip();
      Vector items = this.statusItems;
      if (items != null) {
         for(int i = 0; i < items.size(); ++i) {
            Component2 item = (Component2)items.elementAt(i);
            this.placeAt(g, item.getX(), item.getY());
            if (i < GameScreen.clearDragWidget().activeSpells.size() && !item.hidden) {
               Monster spell = (Monster)GameScreen.clearDragWidget().activeSpells.elementAt(i);
               // fill is the remaining cooldown in 25ths of its length; a finished cooldown or a
               // zero step gives 26, which the range test rejects. Example: cooldownMs 5000 gives
               // a step of 200, so 1000 ms left gives fill 5 and an overlay of height 5 at offset
               // 25 - 5 = 20.
               float remaining = (int)(spell.cooldownEnd - Util.now());
               float step = spell.cooldownMs / 25;
               float fill = !(remaining <= 0.0F) && step != 0.0F ? remaining / step : 26.0F;
               if (fill <= 25.0F && fill > 0.0F) {
                  IconPainter.drawIconRegion(g, 102, 0, 0, 25, 25 * Game2.getInstance().scale, (int)fill * Game2.getInstance().scale, 0, 25 - (int)fill, 25, (int)fill, 36);
               }

               if (spell.getRemainingMs() > 0.0F) {
                  // Rounding mode 4 is BigDecimal.ROUND_HALF_UP, and Float.toString keeps the
                  // short decimal form, so 1.235 seconds prints as 1.24 and 1.234 as 1.23.
                  TextStyle.drawTextAligned(TextStyle.style5, g, String.valueOf((new BigDecimal(Float.toString(spell.getRemainingMs() / 1000.0F))).setScale(2, 4)), 12, 12, 2, -1, -16777216);
               }
            }
         }
      }

      // The origin is reset to the panel because each item moved it.
      this.placeAt(g, this.x + Game2.getInstance().offset.x, this.y + Game2.getInstance().offset.y);
   }

   /**
    * Example: frameIndex 4 starts at (9, 49) and places buffs at x 9, 27, 45 and so on; each buff
    * also stores its drawn position through setPosition.
    */
   private static void renderSlots(Graphics g) {
      int slotX = 5 + GameApp.getInstance().frameIndex;
      int slotY = 47 + GameApp.getInstance().frameIndex / 2;

      for(int i = 0; i < Player.getInstance().buffs.size(); ++i) {
         Buff icon = (Buff)Player.getInstance().buffs.elementAt(i);
         icon.drawIcon(g, slotX, slotY, Player.getInstance());
         icon.setPosition(slotX, slotY);
         slotX += 18;
      }

   }

}
