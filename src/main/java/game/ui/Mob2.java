package game.ui;

import java.util.Vector;

public final class Mob2 extends Element {
   public short typeId;
   public byte frame;
   public Vector effects = new Vector();
   public Tooltip2 bubble;

   /**
    * typeId must index mobTemplates, because size is read from the template. Idle state is picked
    * randomly as 2 or 3.
    */
   public Mob2(byte kind, int id, int px, int py) {
      this.typeB = kind;
      this.typeId = (short)id;
      this.setPosition(px, py);
      this.setSize(this.template().width, this.template().height);
      if (Util.randomInt(2) == 0) {
         this.typeA = 3;
      } else {
         this.typeA = 2;
      }

      // Type 28 starts with a permanent projectile effect attached.
      if (id == 28) {
         effects.addElement(new Projectile(182, 0, 0, -1));
      }
   }

   public final MobTemplate template() {
      return Game2.getInstance().mobTemplates[typeId];
   }

   public final void updatePosition() {
      // State 6 is not snapped to the tile below it.
      if (typeB != 6) {
         GridCell cell;
         if ((cell = Player.tileAt(x, y)) != null) {
            y = cell.y;
         }
      }

      this.setPosition(x, y);
   }

   @Override
   public final int getMinX() {
      return x - width / 2;
   }

   @Override
   public final int getMaxX() {
      return x + width / 2;
   }

   /**
    * x is the horizontal centre and y the bottom edge, so the box spans width centred on x and
    * height above y.
    */
   @Override
   public final int getMinY() {
      return y - height;
   }

   @Override
   public final int getMaxY() {
      return y;
   }

   public final void animate() {
      try {
         // Type 72 is shown (state 0) only while the screen message is non-empty; otherwise it is
         // hidden as state 6.
         if (typeId == 72) {
            if (GameScreen.getInstance().message.length() > 0) {
               typeB = 0;
            } else {
               typeB = 6;
            }
         }

         // Non-positive limits default to 100, written into the shared template, so every mob of
         // that type sees it.
         if (template().maxHp <= 0) {
            template().maxHp = 100;
         }

         if (template().maxMp <= 0) {
            template().maxMp = 100;
         }

         if (typeB == 6) {
            return;
         }

         if (bubble != null && bubble.placeAndCheckExpired(getCenterX(), y - height + 2)) {
            bubble = null;
         }

         // Steps through the frame row for the current state and wraps to 0 at its end.
         ++subState;
         if (subState >= template().frames[typeB].length) {
            subState = 0;
         }

         frame = template().frames[typeB][subState];

         // Walks backwards so removing an expired effect does not skip the next one.
         for (int idx = effects.size() - 1; idx >= 0; --idx) {
            Projectile proj;
            (proj = (Projectile)effects.elementAt(idx)).attachTo(this);
            if (proj.isExpired()) {
               effects.removeElement(proj);
            }
         }
      } catch (Exception e) {
      }
   }

   @Override
   public final void onEnter(Graphics g) {
      try {
         // State 6 is hidden and draws nothing.
         if (typeB == 6) {
            return;
         }

         if (Util.isSuspended()) {
            return;
         }

         CellGrid animation = template().animations[frame];

         // Type 72 takes its animation from the template selected in the world state
         if (typeId == 72) {
            animation = Game2.getInstance().mobTemplates[GameScreen.getInstance().counter].animations[frame];
         }

         // Type 72 always draws unmirrored. Other types are mirrored, with offsetX negated, when
         // passive or when template kind is 235.
         for (int i = 0; i < animation.cells.length; ++i) {
            if (typeId == 72) {
               IconPainter.drawIcon(
                  g,
                  animation.cells[i].spriteId,
                  Util.variant(animation.cells[i].frame),
                  x + animation.cells[i].offsetX,
                  y + animation.cells[i].offsetY,
                  33
               );
            } else if (!isPassive() && template().kind != 235 && typeId != 72) {
               IconPainter.drawIcon(
                  g,
                  animation.cells[i].spriteId,
                  Util.variant(animation.cells[i].frame),
                  x + animation.cells[i].offsetX,
                  y + animation.cells[i].offsetY,
                  33
               );
            } else {
               IconPainter.drawIcon(
                  g,
                  animation.cells[i].spriteId,
                  Util.mirroredVariant(animation.cells[i].frame),
                  x - animation.cells[i].offsetX,
                  y + animation.cells[i].offsetY,
                  33
               );
            }
         }

         // Type 47 gets an extra icon 30 px to the right.
         if (typeId == 47) {
            IconPainter.drawIcon(g, 4139, 0, x + 30, y, 33);
         }
      } catch (Exception e) {
      }
   }

   @Override
   public final String getName() {
      return typeId == 72 ? GameScreen.getInstance().message : this.template().name;
   }

   @Override
   public final String getLabel() {
      return template().maxHp + "/" + template().maxHp;
   }

   @Override
   public final String getTag() {
      return template().maxMp + "/" + template().maxMp;
   }

   /**
    * Range is 1 to 5: typeId 12 gives 3.
    */
   public final int getAttackRange() {
      return typeId % 5 + 1;
   }

   /**
    * Labels stack upward 10 px each from just above the head. Types below 2 get no name, and type
    * 72 shows the message with the name above it.
    */
   @Override
   public final void onLeave(Graphics g) {
      if (template().kind != 235 && !GameScreen.getInstance().canScroll) {
         if (typeB != 4 && typeB != 6) {
            int labelY = y - height + 2;
            if (typeId >= 2) {
               if (typeId == 72) {
                  String message = GameScreen.getInstance().message;
                  short messageX = x;
                  labelY -= 10;
                  TextStyle.drawPlain(g, message, messageX, labelY, 2, -1);
                  TextStyle style = TextStyle.TITLE_FONT;
                  String name = this.template().name;
                  short nameX = x;
                  labelY -= 10;
                  TextStyle.drawSpaced(style, g, name, nameX, labelY, 2, -16648198, 3, 0);
               } else {
                  String name = this.template().name;
                  short nameX = x;
                  labelY -= 10;
                  TextStyle.drawPlain(g, name, nameX, labelY, 2, -1);
                  if (this.template().description.length() > 0) {
                     String description = this.template().description;
                     short descriptionX = x;
                     labelY -= 10;
                     TextStyle.drawPlain(g, description, descriptionX, labelY, 2, -7812062);
                  }
               }
            }

            // The health bar is drawn only over the current target, above the labels.
            if (GameScreen.getInstance().target != null && GameScreen.getInstance().target.equals(this)) {
               Effect healthBar = GameScreen.getInstance().healthBar;
               short barX = x;
               labelY -= 10;
               healthBar.setPosition(barX, labelY);
               healthBar = GameScreen.getInstance().healthBar;
               healthBar.drawAt(g, 0, 0);
            }

            if (bubble != null) {
               bubble.draw(g);
            }
         }
      }
   }

   @Override
   public final int getKind() {
      // Type 47 reports kind 4; all others report 3.
      return typeId == 47 ? 4 : 3;
   }
}
