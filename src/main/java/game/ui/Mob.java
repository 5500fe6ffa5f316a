/*
 * Models one creature on the map. Its state is filled from a network packet by readFrom, advanced
 * once per tick by update, and drawn in two passes: onEnter draws the sprite and onLeave draws the
 * labels, bars and effect icons above it. The byte typeB drives behaviour. update clamps the
 * position to a box par pixels around the origin, rebuilds status flags from the hitEffects buffs,
 * then dispatches on typeB: state 0, route walking (1), target picking through think and
 * stepTowardTarget (2 and 7), the lunge started by engage (3), and the chase arc (5) that ends in
 * state 4. Sizes, speeds and animation rows all come from the template that getTemplate picks from
 * typeId, kind and state. The position is kept in several copies (x and y, syncX and syncY,
 * targetX and targetY, originX and originY), and most moves write more than one of them.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class Mob extends Element {
    /**
     * Facing code read from the packet; toClientFacing and toServerFacing rotate it within 1..5 in
     * opposite directions.
     */
    public byte facing;
    /**
     * When true, onLeave draws no labels, bars, effect icons or bubble; the sprite drawn by
     * onEnter is not affected.
     */
    public boolean hidden;
    public int maxHp;
    /**
     * Destination row for stepTowardTarget and the end point of chase; in think, templates other
     * than difficulty 3 keep their old value.
     */
    public short targetY;
    /**
     * Starts true, so the first state-0 tick in update leaves state 0 at once; after that only a
     * zero roll of Util.randomInt(80) does.
     */
    public boolean idle;
    /**
     * When set, update clears it and runs snapToGround once on its next tick.
     */
    public boolean needsInit;
    /**
     * Copy of the position written after moves; chase moves it separately from x and y, so the two
     * can differ during the arc.
     */
    public short syncX;
    public short syncY;
    /**
     * Row of the template tiles table chosen for a state-3 animation, or -1 while none is picked;
     * advanceFrame chooses it and resets it when the row ends.
     */
    public byte animSequence;
    /**
     * Buff objects read from the packet; update applies each one every tick and derives the status
     * flags from their types, and onLeave draws the visible ones as icons.
     */
    public Vector hitEffects;
    /**
     * When non-empty, onLeave draws it over the sprite with an owner suffix or with the template
     * title.
     */
    public String nameTag;
    public int level;
    /**
     * Counts down once per update; while above zero think does nothing and onEnter draws an
     * alternating icon at the origin in place of the sprite.
     */
    public int invulnTimer;
    /**
     * Counts down in update; on the tick it reaches 1, typeB is set to 0.
     */
    public int stunTimer;
    /**
     * Built by engage; patrol adds it to the explosion list when the attack animation reaches its
     * midpoint.
     */
    public HomingMissile missile;
    /**
     * While above zero, onEnter skips the sprite; patrol sets it to 30 for type ids 219 and 220
     * when the missile is released.
     */
    public int respawnTimer;
    public int hp;
    /**
     * Reset to 1 each update and set to 3 by a type-10 buff, so think and advanceFrame then run
     * only on ticks divisible by 3.
     */
    public int tickDivisor;
    /**
     * Set by engage to whether x is greater than the target element's x; patrol and chase read it
     * to pick the side of the lunge and of the drift.
     */
    public boolean facingRight;
    /**
     * Dropped by update once placeAndCheckExpired returns true; onLeave draws it while set.
     */
    public Tooltip2 bubble;
    /**
     * Index into the template objects table; advanceFrame sets it from the tiles table and onEnter
     * uses it to pick the cell grid to draw.
     */
    public byte frame;
    /**
     * Added to x on each state-1 tick; stepY is also added, but only for difficulty 3 templates.
     */
    public int stepX;
    /**
     * Vertical speed of the chase arc, clamped differently in each typeA branch.
     */
    public short velocity;
    public int slot;
    /**
     * Pixels per step in stepTowardTarget, taken by readFrom from the template's unlockLevel.
     */
    public byte moveStep;
    /**
     * These four flags are cleared at the start of each update and set again from the buff types.
     * They pick the tint in onEnter, and stunned also stops the frame from advancing.
     */
    public boolean attacking;
    public boolean hurt;
    public boolean casting;
    public boolean stunned;

    /**
     * Sub-step counter shared by patrol, chase and the boss fade; engage resets it to 0.
     */
    public short phase;
    public Player player;
    public short typeId;
    /**
     * Creep objects held by the mob; once typeB is 4 or 5, update moves each one to the ground
     * item list, routed from its target to the mob's centre.
     */
    public Vector pendingEffects;
    /**
     * 2 hides the sprite in onEnter; 1 draws it at alpha 40.
     */
    public int drawMode;
    /**
     * x recorded by engage; patrol returns to it and chase measures the arc from it.
     */
    public short startX;
    /**
     * Horizontal step for the patrol lunge and for the sideways drift during chase.
     */
    public short accel;
    public int exp;

    /**
     * Anchor set by setPosition2; the target grid in think and the clamping in update both span
     * par pixels either side of the origin.
     */
    public short originY;
    public short originX;


    public short targetX;


    /**
     * Category byte: it picks the label layout and bar size in onLeave and the result of
     * isHostileToPlayer and isProtected, and kind 8 switches getTemplate to shared templates.
     */
    public byte kind;
    public boolean alive;
    public int stepY;
    /**
     * Horizontal length of the chase arc; for typeA 2 and 3 the velocity changes one way over the
     * first half of this distance from startX and the other way after it.
     */
    public short sightRange;

    /**
     * Defaults: alive, no animation row chosen, idle so the first update leaves state 0, and a
     * sight range of 100 for chase.
     */
    public Mob() {
        alive = true;
        animSequence = (byte) -1;
        pendingEffects = new Vector();
        hitEffects = new Vector();
        velocity = (short) 0;
        accel = (short) 0;
        sightRange = (short) 100;
        idle = true;
        phase = (short) 0;
    }

    /**
     * Moves the mob and resets every position copy, the target and the origin to the same point,
     * so the clamping box in update is recentred there. Values are narrowed to short, so
     * coordinates outside -32768..32767 wrap.
     */
    public final void setPosition2(int i, int i2) {
        syncX = (short) i;
        targetX = syncX;
        originX = syncX;
        x = syncX;
        syncY = (short) i2;
        targetY = syncY;
        originY = syncY;
        y = syncY;
    }

    /**
     * Reads must stay in exactly this order: state, alive, nameTag, typeId, position, level,
     * facing, typeB, hp, maxHp, exp, kind, then a count byte and that many buffs of short, int,
     * long and int. Moving any read shifts every later field.
     */
    public final void readFrom(Packet packet) {
        if (Util.randomBoolean()) {
            updateState();
        }
        state = packet.readShort();
        alive = packet.readBoolean();
        nameTag = packet.reader.readString();
        typeId = packet.readShort();
        // Java evaluates the two readShort calls left to right, so x is read before y.
        setPosition2(packet.readShort(), packet.readShort());
        setSize(getTemplate().width, getTemplate().height);
        level = packet.readShort();
        facing = packet.readByte();
        typeB = packet.readByte();
        hp = packet.readInt();
        maxHp = packet.readInt();
        exp = packet.readInt();
        kind = packet.readByte();
        // A count byte above 127 is negative as a byte, so the loop then reads no buffs.
        byte readByte = packet.readByte();
        for (int i = 0; i < readByte; i++) {
            hitEffects.add(new Buff(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), this));
        }
        // typeA is picked at random as 2 or 3; chase steps x by -5 or +5 depending on it, and
        // stepTowardTarget overwrites it once the mob moves sideways.
        if (Util.randomBoolean()) {
            typeA = (byte) 3;
        } else {
            typeA = (byte) 2;
        }
        moveStep = getTemplate().unlockLevel;
        // Any state from the packet other than 4 is replaced by 2, and think runs once to pick a
        // first target; a mob that arrives in state 4 keeps it.
        if (typeB != 4) {
            typeB = (byte) 2;
            think();
        }
    }

    /**
     * Unless the template difficulty is 3, a mob standing on a cell returned by Player.tileAt
     * takes that cell's y. setPosition2 then makes the result the new origin and target.
     */
    public final void snapToGround() {
        GridCell cell;
        if (getTemplate().difficulty != 3 && (cell = Player.tileAt(x, y)) != null) {
            y = cell.y;
        }
        setPosition2(x, y);
    }

    /**
     * Chooses the resting state: 0 for templates matched by isAirborne or isSwimming, 2 for all
     * others.
     */
    private void updateState() {
        if (isAirborne() || isSwimming()) {
            typeB = (byte) 0;
        } else {
            typeB = (byte) 2;
        }
    }

    /**
     * True when an option matches the mob's kind: kind 3 needs OptionsScreen canContinue, kind 0
     * needs the effect pool's includeNormal, and any positive kind needs includeSpecial.
     */
    public final boolean isHostileToPlayer() {
        if (OptionsScreen.getInstance().canContinue() && kind == (byte) 3) {
            return true;
        }
        if (GameScreen.getInstance().effectPool.includeNormal && kind == (byte) 0) {
            return true;
        }
        if (GameScreen.getInstance().effectPool.includeSpecial && kind > (byte) 0) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same kind tests as isHostileToPlayer, but difficulties 9, 10 and 11 return true
     * before any option is consulted.
     */
    public final boolean isProtected() {
        if (getTemplate().difficulty == 9 || getTemplate().difficulty == 10 || getTemplate().difficulty == 11) {
            return true;
        }
        if (OptionsScreen.getInstance().canContinue() && kind == (byte) 3) {
            return true;
        }
        if (GameScreen.getInstance().effectPool.includeNormal && kind == (byte) 0) {
            return true;
        }
        if (!GameScreen.getInstance().effectPool.includeSpecial || kind <= (byte) 0) {
            return false;
        }
        return true;
    }

    /**
     * Template difficulty 2, 8 or 10.
     */
    private boolean isAirborne() {
        if (getTemplate().difficulty != 2 && getTemplate().difficulty != 10 && getTemplate().difficulty != 8) {
            return false;
        }
        return true;
    }

    /**
     * Template difficulty 9 or 11; these are also the difficulties update exempts from clamping
     * and lets switch between states 2 and 7.
     */
    private boolean isSwimming() {
        if (getTemplate().difficulty == 11 || getTemplate().difficulty == 9) {
            return true;
        }
        return false;
    }

    public final LevelData getTemplate() {
        // kind 8 uses shared templates, picked by state parity and the base template's movement type
        if (kind == (byte) 8) {
            // Example: state 4 with a base template of difficulty 3 returns template 292; state 5
            // with any other difficulty returns 283. Every other kind indexes the table directly
            // by typeId.
            if (state % 2 == 0) {
                if (Game2.getInstance().templates[typeId].difficulty == 3) {
                    return Game2.getInstance().templates[292];
                }
                return Game2.getInstance().templates[291];
            } else if (Game2.getInstance().templates[typeId].difficulty == 3) {
                return Game2.getInstance().templates[284];
            } else {
                return Game2.getInstance().templates[283];
            }
        } else {
            return Game2.getInstance().templates[typeId];
        }
    }

    @Override
    public final int getMinX() {
        // The box is centred on x horizontally and y is its bottom edge, so the sprite spans y -
        // height to y.
        return x - (width / 2);
    }

    @Override
    public final int getMaxX() {
        return x + (width / 2);
    }

    @Override
    public final int getMinY() {
        return y - height;
    }

    @Override
    public final int getMaxY() {
        return y;
    }

    /**
     * Unlike getMaxY, this adds height below y.
     */
    public final int getBottomY() {
        return y + height;
    }

    @Override
    public final int getKind() {
        return 3;
    }

    /**
     * Runs one tick. It runs snapToGround when needsInit is set, decrements the timers, clamps the
     * position, rebuilds the status flags from the buffs and advances the typeB state machine. It
     * then holds the origin row, releases pending creeps and advances the frame. Any exception is
     * logged and the rest of the tick is skipped.
     */
    public final void update() {
        if (needsInit) {
            needsInit = false;
            snapToGround();
        }
        if (respawnTimer > 0) {
            respawnTimer--;
        }
        if (invulnTimer > 0) {
            invulnTimer--;
        }
        // Both the current position and the target are clamped to the box, except in states 4 and
        // 5 and for difficulties 9 and 11. Example: originX 100 and par 30 give 70..130, so an x
        // or targetX of 140 sets x, targetX and syncX all to 130.
        if (!(typeB == (byte) 4 || typeB == (byte) 5 || getTemplate().difficulty == 9 || getTemplate().difficulty == 11)) {
            if (x < getMinX2() || targetX < getMinX2()) {
                int minX = getMinX2();
                targetX = (short) minX;
                x = (short) minX;
                syncX = (short) minX;
            }
            if (x > getMaxX2() || targetX > getMaxX2()) {
                int maxX = getMaxX2();
                targetX = (short) maxX;
                x = (short) maxX;
                syncX = (short) maxX;
            }
            if (y < getMinY2() || targetY < getMinY2()) {
                int minY = getMinY2();
                targetY = (short) minY;
                y = (short) minY;
                syncY = (short) minY;
            }
            if (y > getMaxY2() || targetY > getMaxY2()) {
                int maxY = getMaxY2();
                targetY = (short) maxY;
                y = (short) maxY;
                syncY = (short) maxY;
            }
        }
        try {
            tickDivisor = 1;
            stunned = false;
            casting = false;
            hurt = false;
            attacking = false;
            // The bubble is placed above the sprite top each tick and dropped once it reports
            // expiry.
            if (bubble != null && bubble.placeAndCheckExpired(getCenterX(), (y - height) + 2)) {
                bubble = null;
            }
            // z becomes true for buff types 12, 35, 36, 38, 71, 75 or 78; it suppresses think in
            // states 2 and 7 and makes advanceFrame drop state 2 to 0.
            boolean z = false;
            for (int i = 0; i < hitEffects.size(); i++) {
                Buff statusEffect = (Buff) hitEffects.elementAt(i);
                switch (statusEffect.type) {
                    case 8:
                        this.attacking = true;
                        break;
                    case 9:
                        this.hurt = true;
                        break;
                    case 10:
                        this.casting = true;
                        this.tickDivisor = 3;
                        break;
                    case 12:
                    case 35:
                    case 36:
                    case 71:
                    case 75:
                    case 78:
                        z = true;
                        break;
                    case 38:
                        z = true;
                        this.stunned = true;
                        break;
                }
                // Every buff is applied each tick, whatever its type.
                statusEffect.applyTo(this);
            }
            // A mob at or below zero hp enters state 4 unless it is already in state 4 or 5.
            if (hp <= 0 && typeB != (byte) 4 && typeB != (byte) 5) {
                typeB = (byte) 4;
            }
            if (stunTimer > 0) {
                stunTimer--;
                // Only the tick on which the counter lands on 1 resets the state; the counter
                // reaches 0 one tick later with no further change.
                if (stunTimer == 1) {
                    typeB = (byte) 0;
                }
            }
            switch (typeB) {
                case (byte) 0:
                    // State 0 leaves at once the first time, while idle is true, and afterwards
                    // only when Util.randomInt(80) returns 0; updateState then picks 0 again for
                    // airborne or swimming templates, or 2 otherwise.
                    if (!(Util.randomInt(80) == 0 || this.idle)) {
                        break;
                    }
                    this.idle = false;
                    updateState();
                    break;
                // State 1 walks by stepX, plus stepY for difficulty 3, until subState reaches the
                // last frame of tiles row 1, then settles. setRoute keeps each step in bounds and
                // uses the saved position to undo a step onto a cell.
                case (byte) 1:
                    short s = x;
                    short s2 = y;
                    if (getTemplate().tiles == null || subState >= getTemplate().tiles[1].length - 1) {
                        if (isSwimming()) {
                            typeB = (byte) 2;
                        } else {
                            updateState();
                        }
                    } else {
                        x += (short) stepX;
                        if (getTemplate().difficulty == 3) {
                            y += (short) stepY;
                        }
                    }
                    setRoute(s, s2);
                    break;
                case (byte) 2:
                    // think runs only on ticks that are a multiple of tickDivisor; the zero test
                    // keeps the modulo from dividing by zero.
                    if (!z && (tickDivisor == 0 || Game2.getInstance().tick % tickDivisor == 0)) {
                        think();
                    }
                    syncX = x;
                    syncY = y;
                    // Difficulties 9 and 11 switch to state 7 while on a cell, and state 7 returns
                    // to 2 once the cell is gone.
                    if ((getTemplate().difficulty == 9 || getTemplate().difficulty == 11) && Player.tileAt(x, y) != null) {
                        typeB = (byte) 7;
                    }
                    break;
                case (byte) 3:
                    patrol();
                    break;
                case (byte) 5:
                    chase();
                    break;
                case (byte) 7:
                    if (!z && (tickDivisor == 0 || Game2.getInstance().tick % tickDivisor == 0)) {
                        think();
                    }
                    syncX = x;
                    syncY = y;
                    if (Player.tileAt(x, y) == null) {
                        typeB = (byte) 2;
                        break;
                    }
                    break;
            }
            // Outside difficulties 3, 4, 9 and 11 and outside states 4 and 5, the mob is held on
            // its origin row, which undoes any vertical move made above.
            if (getTemplate().difficulty != 3 && getTemplate().difficulty != 4 && getTemplate().difficulty != 11 && getTemplate().difficulty != 9 && typeB != (byte) 5 && typeB != (byte) 4) {
                y = originY;
                syncY = y;
            }
            // Iterating from the end keeps indexes valid while creeps are removed; each one is
            // routed from its own target to the mob's centre and handed to the ground item list.
            if (typeB == (byte) 5 || typeB == (byte) 4) {
                for (int size = pendingEffects.size() - 1; size >= 0; size--) {
                    Creep creep = (Creep) pendingEffects.elementAt(size);
                    creep.setRoute(creep.targetX, creep.targetY, getCenterX(), getCenterY());
                    pendingEffects.remove(creep);
                    GameScreen.getInstance().groundItems.addElement(creep);
                }
            }
            // Airborne templates are pinned to their origin except in states 1, 3 and 5.
            if (!(typeB == (byte) 5 || typeB == (byte) 1 || typeB == (byte) 3 || !isAirborne())) {
                x = originX;
                y = originY;
            }
            // While stunned, the animation frame does not advance.
            if (stunned) {
                return;
            }
            if (tickDivisor == 0 || Game2.getInstance().tick % tickDivisor == 0) {
                advanceFrame(z);
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Clamps the position after a state-1 step, fixing at most one bound per call because of the
     * else-if chain. x is held within par - 1 of originX and y within par of originY; for example,
     * originX 100 and par 30 keep x in 71..129. If the new point is on a cell and the template
     * difficulty is not 3, the previous position s, s2 is restored.
     */
    private void setRoute(short s, short s2) {
        if (x < originX - (getTemplate().par - 1)) {
            x = (short) (originX - (getTemplate().par - 1));
        } else if (y < originY - getTemplate().par) {
            y = (short) (originY - getTemplate().par);
        } else if (x > (originX + getTemplate().par) - 1) {
            x = (short) ((originX + getTemplate().par) - 1);
        } else if (y > originY + getTemplate().par) {
            y = (short) (originY + getTemplate().par);
        }
        if (getTemplate().difficulty != 3 && Player.tileAt(x, y) != null) {
            x = s;
            y = s2;
        }
        syncX = x;
        syncY = y;
    }

    /**
     * While casting, counts subType up and adds a FadeEffect child on every 20th call, then
     * restarts the count.
     */
    private void spawnCastEffect() {
        if (this.casting) {
            subType++;
            if (subType >= 20) {
                subType = 0;
                children.addElement(new FadeEffect(this));
            }
        }
    }

    /**
     * Plays the state-3 lunge set up by engage: phase 0 speeds away, phase 1 reverses, phase 2
     * returns to startX and phase 3 holds there. With facingRight and startX S, x runs S+2, S+6,
     * S+8, S+8, S+6, S+2, S-1, S-3, S-4, S-4, S-3, S-1 and then S.
     */
    private void patrol() {
        boolean z = true;
        try {
            // Difficulty 2 templates and phase 3 skip the movement but still reach the missile
            // check below.
            if (!(getTemplate().difficulty == 2 || phase == (short) 3)) {
                if (facingRight) {
                    if (phase == (short) 0) {
                        accel = (short) (accel + 2);
                        x = (short) (x + accel);
                        if (accel < (short) 4) {
                            z = false;
                        }
                        if (z) {
                            phase = (short) 1;
                        }
                    } else if (phase == (short) 1) {
                        accel = (short) (accel - 2);
                        x = (short) (x + accel);
                        if (accel >= (short) -3) {
                            z = false;
                        }
                        if (z) {
                            phase = (short) 2;
                        }
                    } else if (phase == (short) 2) {
                        accel = (short) (accel + 1);
                        if (x + accel < startX) {
                            x = (short) (accel + x);
                        } else {
                            x = startX;
                            phase = (short) 3;
                        }
                    }
                } else if (phase == (short) 0) {
                    accel = (short) (accel - 2);
                    x = (short) (x + accel);
                    if (accel > (short) -4) {
                        z = false;
                    }
                    if (z) {
                        phase = (short) 1;
                    }
                } else if (phase == (short) 1) {
                    accel = (short) (accel + 2);
                    x = (short) (x + accel);
                    if (accel <= (short) 4) {
                        z = false;
                    }
                    if (z) {
                        // Only this mirrored branch clears accel on entering phase 2, so the
                        // return starts from rest.
                        phase = (short) 2;
                        accel = (short) 0;
                    }
                } else if (phase == (short) 2) {
                    accel = (short) (accel + 1);
                    if (x - accel > startX) {
                        x = (short) (x - accel);
                    } else {
                        x = startX;
                        phase = (short) 3;
                    }
                }
            }
            // When the animation reaches the midpoint of its tiles row, the missile is queued in
            // the explosion list; for example, an 8-frame row fires at subState 4. Type ids 219
            // and 220 also hide the sprite for 30 ticks. An exception here, such as a missing
            // tiles table, is ignored.
            if (subState == getTemplate().tiles[typeB].length / 2 && missile != null) {
                GameScreen.getInstance().explosions.add(missile);
                if (typeId == 219 || typeId == 220) {
                    respawnTimer = 30;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs state 5. Type ids 240 and 241 only count phase down and switch to state 4 when it
     * reaches zero. Other mobs move toward targetX or targetY along an arc whose shape depends on
     * typeA and phase, and switch to state 4 on arrival.
     */
    private void chase() {
        if (isBoss()) {
            phase--;
            if (phase == (byte) 0) {
                typeB = (byte) 4;
                return;
            }
            return;
        }
        // typeA 3 steps x by +5 per tick until it is within 3 of targetX. While less than half of
        // sightRange from startX, velocity drops by 1 down to -5; after that it rises by 3 up to
        // 9, and y stops at targetY. With sightRange 100 the switch comes 50 px past startX.
        if (this.typeA == (byte) 3) {
            if (x + 3 < targetX) {
                if (x - startX < sightRange / 2) {
                    velocity = (short) (velocity - 1);
                    if (velocity < (short) -5) {
                        velocity = (short) -5;
                    }
                    y = (short) (y + velocity);
                } else {
                    velocity = (short) (velocity + 3);
                    if (velocity > (short) 9) {
                        velocity = (short) 9;
                    }
                    y = (short) (y + velocity);
                    if (y > targetY) {
                        y = targetY;
                    }
                }
                x = (short) (x + 5);
                syncX = x;
                syncY = targetY;
                return;
            }
            // Arrival snaps every position copy to the target and ends the chase.
            syncX = targetX;
            x = targetX;
            y = targetY;
            syncY = targetY;
            typeB = (byte) 4;
        } else if (this.typeA == (byte) 2) {
            // typeA 2 mirrors typeA 3, stepping x by -5 per tick, though its early velocity falls
            // by 2 per tick.
            if (x - 3 > targetX) {
                if (startX - x < sightRange / 2) {
                    velocity = (short) (velocity - 2);
                    if (velocity < (short) -5) {
                        velocity = (short) -5;
                    }
                    y = (short) (y + velocity);
                } else {
                    velocity = (short) (velocity + 3);
                    if (velocity > (short) 9) {
                        velocity = (short) 9;
                    }
                    y = (short) (y + velocity);
                    if (y > targetY) {
                        y = targetY;
                    }
                }
                x = (short) (x - 5);
                syncX = x;
                syncY = targetY;
                return;
            }
            syncX = targetX;
            x = targetX;
            y = targetY;
            syncY = targetY;
            typeB = (byte) 4;
        } else if (this.typeA == (byte) 1) {
            // typeA 1 first runs velocity down to -12 in phase 0, then restarts it at 18 and moves
            // y by it, decaying to no less than 2, until the next step would reach targetY;
            // meanwhile accel drifts x by up to 2 against facingRight.
            if (phase == (short) 0) {
                y = (short) (y + velocity);
                syncY = (short) (syncY + 2);
                velocity = (short) (velocity - 1);
                if (velocity <= (short) -12) {
                    phase = (short) 1;
                    velocity = (short) 18;
                }
            } else if (phase == (short) 1) {
                if (y + velocity < targetY) {
                    y = (short) (y + velocity);
                    syncY = (short) (syncY + (velocity / 2));
                    velocity = (short) (velocity - 1);
                    if (velocity < (short) 2) {
                        velocity = (short) 2;
                    }
                    if (facingRight) {
                        accel = (short) (accel - 1);
                        if (accel < (short) -2) {
                            accel = (short) -2;
                        }
                    } else {
                        accel = (short) (accel + 1);
                        if (accel > (short) 2) {
                            accel = (short) 2;
                        }
                    }
                    x = (short) (x + accel);
                    syncX = (short) (syncX + accel);
                    return;
                }
                syncX = targetX;
                x = targetX;
                y = targetY;
                syncY = targetY;
                typeB = (byte) 4;
            }
        } else if (phase == (short) 0) {
            // Any other typeA runs velocity down to -8 in phase 0, then restarts it at -12 and
            // raises it toward -2 while y + velocity stays above targetY. syncY moves by half the
            // velocity while velocity is below -8 and by twice it otherwise, never going under
            // targetY.
            y = (short) (y + velocity);
            syncY = (short) (syncY - 4);
            velocity = (short) (velocity - 1);
            if (velocity <= (short) -8) {
                phase = (short) 1;
                velocity = (short) -12;
            }
        } else if (phase == (short) 1) {
            if (y + velocity > targetY) {
                y = (short) (y + velocity);
                if (velocity < (short) -8) {
                    syncY = (short) (syncY + (velocity / 2));
                } else {
                    syncY = (short) (syncY + (velocity * 2));
                }
                if (syncY < targetY) {
                    syncY = targetY;
                }
                velocity = (short) (velocity + 1);
                if (velocity > (short) -2) {
                    velocity = (short) -2;
                }
                if (facingRight) {
                    accel = (short) (accel - 1);
                    if (accel < (short) -2) {
                        accel = (short) -2;
                    }
                } else {
                    accel = (short) (accel + 1);
                    if (accel > (short) 2) {
                        accel = (short) 2;
                    }
                }
                x = (short) (x + accel);
                syncX = (short) (syncX + accel);
                return;
            }
            syncX = targetX;
            x = targetX;
            y = targetY;
            syncY = targetY;
            typeB = (byte) 4;
        }
    }

    /** Killed, while the death is still being shown. */
    public final boolean isDying() {
        return hp <= 0;
    }

    /**
     * Type ids 240 and 241; chase counts them down instead of moving them, and onEnter draws them
     * blended while in state 5.
     */
    public boolean isBoss() {
        if (typeId == 240 || typeId == 241) {
            return true;
        }
        return false;
    }

    /**
     * Starts the state-3 attack on element. It resets the animation and lunge counters and records
     * startX as the return point for patrol. It then builds a homing missile from the mob's
     * centre, using one random entry each from the template's timeLimits and scores.
     */
    public final void engage(Element element) {
        typeB = (byte) 3;
        subState = 0;
        phase = (short) 0;
        velocity = (short) 0;
        accel = (short) 0;
        startX = x;
        attackOrder(element);
        missile = new HomingMissile(getTemplate().timeLimits[Util.randomInt(getTemplate().timeLimits.length)], getCenterX(), getCenterY(), element, getTemplate().scores[Util.randomInt(getTemplate().scores.length)], (byte) 1);
        facingRight = x > element.x;
    }

    /**
     * Advances subState by one and sets frame from the template tiles table; states 4 and 6 keep
     * their frame and states 1 and 5 loop row 1. Other states use row typeB, except that state 3
     * on templates with more than 4 rows plays a randomly chosen row animSequence. Index errors
     * are ignored and leave frame unchanged.
     */
    private void advanceFrame(boolean z) {
        try {
            if (typeB == (byte) 4 || typeB == (byte) 6) {
                return;
            }
            subState++;
            if (typeB == (byte) 1 || typeB == (byte) 5) {
                if (subState >= getTemplate().tiles[1].length) {
                    subState = 0;
                }
                frame = getTemplate().tiles[1][subState];
                return;
            }
            // Any of the z buff types knocks state 2 back to state 0, starting from frame 0.
            if (z && typeB == (byte) 2) {
                subState = 0;
                typeB = (byte) 0;
            }
            // When the row ends, subState wraps to 0, and a finished state-3 row ends the attack
            // through updateState.
            if (animSequence > (byte) 0) {
                if (subState >= getTemplate().tiles[animSequence].length) {
                    subState = 0;
                    animSequence = (byte) -1;
                    if (typeB == (byte) 3) {
                        updateState();
                    }
                }
            } else if (subState >= getTemplate().tiles[typeB].length) {
                subState = 0;
                if (typeB == (byte) 3) {
                    updateState();
                }
            }
            if (typeB != (byte) 3 || getTemplate().tiles.length <= 4) {
                frame = getTemplate().tiles[typeB][subState];
                return;
            }
            if (animSequence == (byte) -1) {
                // Example: with 6 rows and typeB 3 the argument is 3, so the row is 3 plus
                // Util.randomInt(3).
                animSequence = (byte) (typeB + Util.randomInt(getTemplate().tiles.length - typeB));
            }
            frame = getTemplate().tiles[animSequence][subState];
        } catch (Exception e) {
        }
    }

    /**
     * Chooses movement for states 2 and 7 and does nothing while invulnTimer is positive. Airborne
     * templates go straight to state 0. At the target a new target is chosen; otherwise the mob
     * steps toward it, more slowly for type id 207 and difficulty 1.
     */
    private void think() {
        if (invulnTimer <= 0) {
            if (isAirborne()) {
                typeB = (byte) 0;
                return;
            }
            if (x == targetX && y == targetY) {
                // pick a new spot around the origin, or rest (choice 9)
                int choice = Util.randomInt(10);
                if (isSwimming()) {
                    choice = 9;
                }
                short oldTargetY = targetY;
                // Choices 0 to 8 are the nine points of a 3 by 3 grid, par apart and centred on
                // the origin. Example: origin (100, 200), par 30 and choice 2 give (130, 170);
                // choice 9 sets state 0 and keeps the old target.
                switch (choice) {
                    case 0:
                        targetX = (short) (originX - getTemplate().par);
                        targetY = (short) (originY - getTemplate().par);
                        break;
                    case 1:
                        targetX = originX;
                        targetY = (short) (originY - getTemplate().par);
                        break;
                    case 2:
                        targetX = (short) (originX + getTemplate().par);
                        targetY = (short) (originY - getTemplate().par);
                        break;
                    case 3:
                        targetX = (short) (originX - getTemplate().par);
                        targetY = originY;
                        break;
                    case 4:
                        targetX = originX;
                        targetY = originY;
                        break;
                    case 5:
                        targetX = (short) (originX + getTemplate().par);
                        targetY = originY;
                        break;
                    case 6:
                        targetX = (short) (originX - getTemplate().par);
                        targetY = (short) (originY + getTemplate().par);
                        break;
                    case 7:
                        targetX = originX;
                        targetY = (short) (originY + getTemplate().par);
                        break;
                    case 8:
                        targetX = (short) (originX + getTemplate().par);
                        targetY = (short) (originY + getTemplate().par);
                        break;
                    case 9:
                        typeB = (byte) 0;
                        break;
                }
                if (getTemplate().difficulty != 3) {
                    // ground walkers keep their row and stop short of the first blocked cell
                    targetY = oldTargetY;
                    short x = this.x;
                    // Walks from the current x in 5 px steps and backs off one step at the first
                    // blocked cell. The do-while always takes at least one step, and an unblocked
                    // walk can stop up to 4 px past targetX, which update then clamps. Example: x
                    // 100, targetX 130 and a cell at 115 give targetX 110. Type id 208 takes a
                    // single 10 px step instead.
                    if (targetX < x) {
                        do {
                            x -= 5;
                            if (typeId == 208) {
                                x -= 5;
                                break;
                            }
                            if (Player.tileAt(x, targetY) != null) {
                                x += 5;
                                break;
                            }
                        } while (x > targetX);
                    } else {
                        do {
                            x += 5;
                            if (typeId == 208) {
                                x += 5;
                                break;
                            }
                            if (Player.tileAt(x, targetY) != null) {
                                x -= 5;
                                break;
                            }
                        } while (x < targetX);
                    }
                    targetX = x;
                }
            } else if (typeId == 207) {
                // Type id 207 steps only on every fifth tick, and difficulty 1 templates only on
                // every second.
                if (Game2.getInstance().tick % 5 == 0) {
                    stepTowardTarget();
                }
            } else if (getTemplate().difficulty != 1 || Game2.getInstance().tick % 2 == 0) {
                stepTowardTarget();
            }
            // Runs on every call past the airborne check, whether or not a new target was chosen.
            spawnCastEffect();
        }
    }

    /**
     * Moves each axis by moveStep toward the target without overshooting; for example, x 100,
     * targetX 97 and moveStep 5 give 97. Moving toward smaller x sets typeA 3 and toward larger x
     * sets typeA 2; y moves leave typeA alone.
     */
    private void stepTowardTarget() {
        if (x > targetX) {
            x = (short) (x - moveStep);
            if (x < targetX) {
                x = targetX;
            }
            typeA = (byte) 3;
        } else if (x < targetX) {
            x = (short) (x + moveStep);
            if (x > targetX) {
                x = targetX;
            }
            typeA = (byte) 2;
        }
        if (y > targetY) {
            y = (short) (y - moveStep);
            if (y < targetY) {
                y = targetY;
            }
        } else if (y < targetY) {
            y = (short) (y + moveStep);
            if (y > targetY) {
                y = targetY;
            }
        }
    }

    /**
     * Bounds of the box update clamps to: par pixels either side of the origin on each axis,
     * narrowed to short.
     */
    private short getMinX2() {
        return (short) (originX - getTemplate().par);
    }

    private short getMaxX2() {
        return (short) (originX + getTemplate().par);
    }

    private short getMinY2() {
        return (short) (originY - getTemplate().par);
    }

    private short getMaxY2() {
        return (short) (originY + getTemplate().par);
    }

    /**
     * Draws the sprite unless the game is suspended, drawMode is 2 or respawnTimer is running;
     * states 4 and 6 and templates without objects draw nothing. Each cell of the frame's grid is
     * drawn at its offset from x and y, mirrored about x when isPassive is true.
     */
    @Override
    public final void onEnter(Graphics graphics) {
        if (!Util.isSuspended() && drawMode != 2 && respawnTimer <= 0) {
            // Kind 8 templates change with state, so the size is refreshed from the current
            // template before drawing.
            if (kind == (byte) 8) {
                width = getTemplate().width;
                height = getTemplate().height;
            }
            if (typeB != (byte) 4 && typeB != (byte) 6 && getTemplate().objects != null) {
                if (drawMode == 1) {
                    graphics.setAlpha(40);
                }
                CellGrid cellGrid = getTemplate().objects[frame];
                // Tint priority is attacking, then hurt, then casting or stunned.
                if (this.attacking) {
                    graphics.setTint(-1090781674);
                } else if (this.hurt) {
                    graphics.setTint(-592300170);
                } else if (this.casting || this.stunned) {
                    graphics.setTint(-263996674);
                }
                int i = 0;
                while (i < cellGrid.cells.length) {
                    short s = cellGrid.cells[i].spriteId;
                    // While invulnerable, each cell is replaced by one of two icons at the origin,
                    // swapping when tick % 12 passes 6.
                    if (invulnTimer > 0) {
                        int icon;
                        if (Game2.getInstance().tick % 12 > 6) {
                            icon = 5088;
                        } else {
                            icon = 3920;
                        }
                        IconPainter.drawIcon(graphics, icon, 0, originX, originY, 33);
                    } else if (!isBoss() || typeB != (byte) 5) {
                        if (isPassive()) {
                            IconPainter.drawIcon(graphics, s, Util.mirroredVariant(cellGrid.cells[i].frame), x - cellGrid.cells[i].offsetX, y + cellGrid.cells[i].offsetY, 33);
                        } else {
                            IconPainter.drawIcon(graphics, s, Util.variant(cellGrid.cells[i].frame), x + cellGrid.cells[i].offsetX, y + cellGrid.cells[i].offsetY, 33);
                        }
                    } else {
                        // A boss in state 5 is drawn blended, with a fade of 15 for every 4 phase
                        // steps, capped at 48; phase 8 gives 30, and phase 20 gives 75, capped to
                        // 48.
                        int fade = (phase / 4) * 15;
                        if (fade > 48) {
                            fade = 48;
                        }
                        if (isPassive()) {
                            IconPainter.drawTileBlended(graphics, s, Util.mirroredVariant(cellGrid.cells[i].frame), x - cellGrid.cells[i].offsetX, y + cellGrid.cells[i].offsetY, 51, fade, 33);
                        } else {
                            IconPainter.drawTileBlended(graphics, s, Util.variant(cellGrid.cells[i].frame), x + cellGrid.cells[i].offsetX, y + cellGrid.cells[i].offsetY, 51, fade, 33);
                        }
                    }
                    i++;
                }
                // Scale and reset are applied once, after all cells, following the alpha and tint
                // changes above.
                graphics.scale = 1.0F;
                graphics.reset();
            }
        }
    }

    /**
     * Draws the overlays above the sprite: titles, hp bars, the owner name, buff icons, the shared
     * target health bar and the bubble. labelOffset tracks how far above the sprite top the next
     * element goes, starting at 25 and raised by branches that draw taller labels.
     */
    @Override
    public final void onLeave(Graphics graphics) {
        int labelOffset;
        if (!hidden) {
            labelOffset = 25;
            int spriteHeight = height;
            // Kind 8 reads the height from its current template rather than the stored height.
            if (kind == (byte) 8) {
                spriteHeight = getTemplate().height;
            }
            if (!(typeB == (byte) 4 || typeB == (byte) 6)) {
                if (getTemplate().difficulty == 9) {
                    TextStyle.drawTextAligned(TextStyle.style0, graphics, getTemplate().title, x, (y - spriteHeight) - 10, 2, -1, -16777216);
                } else if (getTemplate().difficulty == 10) {
                    labelOffset = 15;
                    if (GameScreen.getInstance().target != null && GameScreen.getInstance().target.equals(this)) {
                        TextStyle.drawTextAligned(TextStyle.style0, graphics, getTemplate().title, x, (y - spriteHeight) - 8, 2, -16646423, -16777216);
                        labelOffset = 23;
                    }
                } else if (kind == (byte) 1) {
                    labelOffset = 35;
                    TextStyle.drawTextAligned(TextStyle.style0, graphics, Caption.kindOneTitle, x, (y - spriteHeight) - 18, 2, -16742145, -16777216);
                    graphics.setColor(-16777216);
                    graphics.fillRect(x - 23, (y - spriteHeight) - 9, 46, 6);
                    graphics.setColor(-65536);
                    // The red fill is scaleByHp of the inner width, so a full bar covers the black
                    // frame minus a 1 px border on each side.
                    graphics.fillRect(x - 22, (y - spriteHeight) - 8, scaleByHp(44), 4);
                } else if (kind == (byte) 2) {
                    labelOffset = 35;
                    TextStyle.drawTextAligned(TextStyle.style0, graphics, Caption.kindTwoTitle, x, (y - spriteHeight) - 18, 2, -3407617, -16777216);
                    graphics.setColor(-16777216);
                    graphics.fillRect(x - 27, (y - spriteHeight) - 10, 54, 7);
                    graphics.setColor(-65536);
                    graphics.fillRect(x - 26, (y - spriteHeight) - 9, scaleByHp(52), 5);
                } else if (kind == (byte) 8) {
                    labelOffset = 35;
                    TextStyle.drawTextAligned(TextStyle.style0, graphics, getTemplate().title, x, (y - spriteHeight) - 18, 2, -5113342, -16777216);
                    graphics.setColor(-16777216);
                    graphics.fillRect(x - 27, (y - spriteHeight) - 10, 54, 7);
                    graphics.setColor(-65536);
                    graphics.fillRect(x - 26, (y - spriteHeight) - 9, scaleByHp(52), 5);
                } else if (kind == (byte) 7) {
                    labelOffset = 35;
                    TextStyle.drawTextAligned(TextStyle.style0, graphics, getTemplate().description, x, (y - spriteHeight) - 19, 2, -5113342, -16777216);
                    graphics.setColor(-16777216);
                    graphics.fillRect(x - 23, (y - spriteHeight) - 12, 46, 6);
                    graphics.setColor(-65536);
                    graphics.fillRect(x - 22, (y - spriteHeight) - 11, scaleByHp(44), 4);
                } else if (kind == (byte) 3 || kind == (byte) 9) {
                    labelOffset = 40;
                    TextStyle.drawTextAligned(TextStyle.style0, graphics, getTemplate().description, x, (y - spriteHeight) - 25, 2, -16712436, -16777216);
                    TextStyle.drawTextAligned(TextStyle.style0, graphics, getTemplate().title, x, (y - spriteHeight) - 15, 2, -1, -16777216);
                    graphics.setColor(-16777216);
                    graphics.fillRect(x - 15, (y - spriteHeight) - 8, 30, 4);
                    graphics.setColor(-65536);
                    graphics.fillRect(x - 14, (y - spriteHeight) - 7, scaleByHp(28), 2);
                } else if (kind > (byte) 0) {
                    labelOffset = 20;
                    graphics.setColor(-16777216);
                    graphics.fillRect(x - 23, (y - spriteHeight) - 9, 46, 6);
                    graphics.setColor(-65536);
                    graphics.fillRect(x - 22, (y - spriteHeight) - 8, scaleByHp(44), 4);
                } else {
                    graphics.setColor(-16777216);
                    graphics.fillRect(x - 15, (y - spriteHeight) - 8, 30, 4);
                    graphics.setColor(-65536);
                    graphics.fillRect(x - 14, (y - spriteHeight) - 7, scaleByHp(28), 2);
                }
                // A non-empty nameTag sets the game screen's dirty flag and sets labelOffset to
                // 35.
                if (!(nameTag == null || nameTag.length() <= 0)) {
                    labelOffset = 35;
                    GameScreen.getInstance().dirty = true;
                    if (typeId == 293 || typeId == 294) {
                        TextStyle.drawTextAligned(TextStyle.style0, graphics, new StringBuffer().append(getTemplate().title).append(" ").append(nameTag).toString(), x, (y - spriteHeight) - 18, 2, -2560, -16777216);
                    } else if (typeId == 221) {
                        TextStyle.drawTextAligned(TextStyle.style0, graphics, new StringBuffer().append(nameTag).append(Caption.specialOwnerSuffix).toString(), x, (y - spriteHeight) - 18, 2, -2560, -16777216);
                    } else {
                        TextStyle.drawTextAligned(TextStyle.style0, graphics, new StringBuffer().append(nameTag).append(Caption.ownerSuffix).toString(), x, (y - spriteHeight) - 18, 2, -2560, -16777216);
                    }
                }
                // Visible buffs are collected first so their count can centre the icon row.
                Vector vector = new Vector();
                for (int i3 = 0; i3 < hitEffects.size(); i3++) {
                    Buff statusEffect = (Buff) hitEffects.elementAt(i3);
                    if (statusEffect.isVisible()) {
                        vector.add(statusEffect);
                    }
                }
                if (vector.size() > 0) {
                    // icons are centred above the sprite, 17 px apart
                    int size = (-(vector.size() - 1)) * 17 / 2;
                    // Example: three icons give an offset of -17, so they are drawn at x - 24, x -
                    // 7 and x + 10.
                    for (int i3 = 0; i3 < vector.size(); i3++) {
                        Buff statusEffect2 = (Buff) vector.elementAt(i3);
                        if (statusEffect2.isVisible()) {
                            statusEffect2.drawIcon(graphics, (x + size) - 7 + (i3 * 17), ((y - spriteHeight) - labelOffset) - 5, Player.getInstance());
                        }
                    }
                    labelOffset += 16;
                }
                // Only the screen's current target gets the shared health bar, placed just above
                // the last label.
                if (GameScreen.getInstance().target != null && GameScreen.getInstance().target.equals(this)) {
                    GameScreen.getInstance().healthBar.setPosition(x, ((y - spriteHeight) - labelOffset) + 6);
                    GameScreen.getInstance().healthBar.drawAt(graphics, 0, 0);
                }
                if (bubble != null) {
                    bubble.draw(graphics);
                }
            }
        }
    }

    /**
     * Falls back to an empty string when no template is found.
     */
    @Override
    public final String getName() {
        if (getTemplate() != null) {
            return getTemplate().title;
        }
        return "";
    }

    /**
     * Formats as hp/max. A max above 1,000,000 is shown in thousands with k, so 2,500,000 becomes
     * 2500k while hp stays unabbreviated. A maxHp of 0 or less gives an empty label.
     */
    @Override
    public final String getLabel() {
        if (maxHp > 0) {
            String maxText = new StringBuffer().append("").append(maxHp).toString();
            if (maxHp > 1000000) {
                maxText = new StringBuffer().append("").append(maxHp / 1000).append("k").toString();
            }
            return new StringBuffer().append(hp).append("/").append(maxText).toString();
        }
        return "";
    }

    /**
     * Formats as Lv: level, adding + exp Exp when exp is positive; exp above 1,000,000 is shown in
     * thousands, so level 12 with 3,400,000 exp gives Lv: 12 + 3400k Exp.
     */
    @Override
    public final String getTag() {
        String stringBuffer = new StringBuffer().append("").append(exp).toString();
        if (exp > 1000000) {
            stringBuffer = new StringBuffer().append("").append(exp / 1000).append("k").toString();
        }
        if (exp > 0) {
            return new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("Lv: ").append(level).toString()).append(" + ").toString()).append(stringBuffer).append(" Exp").toString();
        }
        return new StringBuffer().append("Lv: ").append(level).toString();
    }

    /**
     * Returns the share of i that hp is of maxHp, clamped to 0..i; the product is taken in long so
     * large hp values do not overflow int. Example: hp 150, maxHp 600 and i 44 give 11. A maxHp of
     * 0 returns the whole of i, and negative hp gives 0.
     */
    public final int scaleByHp(int i) {
        if (maxHp == 0) {
            return i;
        }
        long j = 0;
        try {
            j = ((long) hp) * ((long) i);
            j /= (long) maxHp;
            if (j > ((long) i)) {
                j = (long) i;
            }
        } catch (Exception e) {
        }
        if (j < 0) {
            j = 0;
        }
        return (int) j;
    }

    /**
     * Rotates facing up by one within 1..5, with 5 wrapping to 1; 0 and any other value give 0.
     * toServerFacing undoes it.
     */
    public final int toClientFacing() {
        switch (facing) {
            case (byte) 1:
                return 2;
            case (byte) 2:
                return 3;
            case (byte) 3:
                return 4;
            case (byte) 4:
                return 5;
            case (byte) 5:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Rotates facing down by one within 1..5, with 1 wrapping to 5; like toClientFacing it reads
     * the field, not an argument.
     */
    public final int toServerFacing() {
        switch (facing) {
            case (byte) 1:
                return 5;
            case (byte) 2:
                return 1;
            case (byte) 3:
                return 2;
            case (byte) 4:
                return 3;
            case (byte) 5:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Fixed type id list that isAttackable excludes when the current panel is kind 6 and counterA
     * is 1; isFlyingMount is the list used when counterA is 2.
     */
    private boolean isPetSprite() {
        if (typeId == 94 || typeId == 95 || typeId == 98 || typeId == 100 || typeId == 240) {
            return true;
        }
        return false;
    }

    private boolean isFlyingMount() {
        if (typeId == 99 || typeId == 101 || typeId == 102 || typeId == 103 || typeId == 241) {
            return true;
        }
        return false;
    }

    /**
     * False when isBlocking is true, or when the current panel is kind 6 and either counterA 1
     * meets a pet sprite type id or counterA 2 meets a flying mount type id; true otherwise.
     */
    public final boolean isAttackable() {
        if (!(isBlocking() || (GameScreen.getInstance().currentPanel().kind == (short) 6 && GameScreen.getInstance().counterA == (byte) 1 && isPetSprite()))) {
            if (!(GameScreen.getInstance().currentPanel().kind == (short) 6 && GameScreen.getInstance().counterA == (byte) 2 && isFlyingMount())) {
                return true;
            }
        }
        return false;
    }
}
