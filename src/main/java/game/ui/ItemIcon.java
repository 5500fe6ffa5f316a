/*
 * Draws one tile under an owner element, choosing the image, size and vertical nudge from the kind
 * of owner. It reports zero bounds and no name, label or tag, and onLeave does nothing. Owners
 * that are not mobs get image 642 at size 100. Mobs are sorted by level id, kind and type id into
 * other images and sizes. The drawing y snaps to the ground tile under the icon when one exists.
 */
package game.ui;

public final class ItemIcon extends Element {

    public boolean selected2;
    /**
     * Element whose type and state decide whether the tile is drawn and with which image and size.
     */
    private Element owner;

    public ItemIcon(boolean selected, int left, int top, Element owner) {
        this.setPosition(left, top);
        this.selected2 = selected;
        this.owner = owner;
    }

    @Override
    public final int getKind() {
        return 4;
    }

    @Override
    public final int getMinX() {
        return 0;
    }

    @Override
    public final int getMaxX() {
        return 0;
    }

    @Override
    public final int getMinY() {
        return 0;
    }

    @Override
    public final int getMaxY() {
        return 0;
    }

    @Override
    public final void onEnter(Graphics g) {
        // Nothing is drawn while Util.isSuspended returns true.
        if (Util.isSuspended()) {
            return;
        }

        if (this.owner instanceof Player) {
            Player player = (Player) this.owner;
            // Because && binds tighter than ||, a ghost player is always skipped, while a hidden
            // player is skipped only when it is not local.
            if (!player.isLocal() && player.isHidden || player.isGhost) {
                return;
            }
        }

        // shadow image and size depend on the owner's body
        int image = 642;
        int size = 100;
        int offsetY = 0;
        if (this.owner instanceof Mob) {
            Mob mob = (Mob) this.owner;
            // levelId 255 only enlarges the default image to 120, and 256 switches to image 21 at
            // 75; both win over every type check below. Mobs of kind 8 or of type 265, 266, 263,
            // 276 or 278 reach the final else and keep image 642 at size 120.
            if (mob.getTemplate().levelId == 255) {
                size = 120;
            } else if (mob.getTemplate().levelId == 256) {
                image = 21;
                size = 75;
            } else if (mob.kind != 8 && mob.typeId != 265 && mob.typeId != 266 && mob.typeId != 263
                    && mob.typeId != 276 && mob.typeId != 278) {
                // Types 163 and 188 are handled first. Types 179, 173, 183, 273, 275, 277 and 274
                // then take image 21 at 52. The next group, 180, 120, 66, 176, 121, 182 and 262,
                // gets 62 with a 2 pixel lift. After that, 166, 178, 185, 97 and 264 get 70.
                if (mob.typeId == 163) {
                    image = 21;
                    size = 62;
                    offsetY -= 5;
                } else if (mob.typeId == 188) {
                    image = 21;
                    offsetY -= 2;
                } else if (mob.typeId != 179 && mob.typeId != 173 && mob.typeId != 183 && mob.typeId != 273
                        && mob.typeId != 275 && mob.typeId != 277 && mob.typeId != 274) {
                    if (mob.typeId != 180 && mob.typeId != 120 && mob.typeId != 66 && mob.typeId != 176
                            && mob.typeId != 121 && mob.typeId != 182 && mob.typeId != 262) {
                        if (mob.typeId != 166 && mob.typeId != 178 && mob.typeId != 185 && mob.typeId != 97
                                && mob.typeId != 264) {
                            // After the size-specific types, the last test switches to image 21 at
                            // the default size 100. It matches types 172, 178 and 236, or kind 9,
                            // or difficulty 3 while the drag widget is not in moving status or its
                            // current panel is kind 16.
                            if (mob.typeId == 189) {
                                image = 21;
                                size = 88;
                            } else if (mob.typeId == 190) {
                                image = 21;
                                size = 130;
                            } else if (mob.typeId == 192) {
                                image = 21;
                                size = 110;
                            } else if (mob.typeId == 193) {
                                image = 21;
                                size = 115;
                            } else if (mob.typeId >= 285 && mob.typeId <= 289) {
                                size = 105;
                            } else if (mob.typeId == 172 || mob.typeId == 178 || mob.typeId == 236 || mob.kind == 9
                                    || mob.getTemplate().difficulty == 3
                                    && (!GameScreen.clearDragWidget().isMovingStatus()
                                    || GameScreen.clearDragWidget().currentPanel().kind == 16)) {
                                image = 21;
                            }
                        } else {
                            image = 21;
                            size = 70;
                        }
                    } else {
                        image = 21;
                        size = 62;
                        offsetY -= 2;
                    }
                } else {
                    image = 21;
                    size = 52;
                }
            } else {
                size = 120;
            }
        }

        GridCell ground;
        // The snap writes this.y itself, so the icon keeps the ground y after drawing; offsetY
        // changes only the drawn position.
        if ((ground = Player.tileAt(this.x, this.y)) != null) {
            this.y = ground.y;
        }

        TextureUtil.drawTileAlpha(g, image, 0, this.x, this.y + offsetY, size, (byte) 3);
    }

    @Override
    public final void onLeave(Graphics g) {
    }

    @Override
    public final String getName() {
        return null;
    }

    @Override
    public final String getLabel() {
        return null;
    }

    @Override
    public final String getTag() {
        return null;
    }
}
