package game.ui;

import java.util.Vector;

/**
 * A timed effect on a player or a monster (the server sends type, length, start time and parameter).
 * Buffs of the same group stack onto the first one ({@link #stacked}). The template
 * ({@link #getEffect()}) gives the category, the icon and the aura drawn round the owner.
 * Its position is the place of its icon on the HUD.
 */
public final class Buff extends GridCell {
    /** Template id of the effect. */
    public short type;
    /** Its length in milliseconds. */
    public int value;
    /** When it started, in {@link Util#now()} milliseconds. */
    public long time;
    /** The effect's parameter: the skill that caused it, or an amount (a range bonus, a variant, ...). */
    public int skillId;
    public Element owner;
    public Vector stacked = new Vector();
    /** The aura round the owner while the effect is active; null when none is shown. */
    public Projectile icon;
    private SkillTemplate fallback;

    public Buff(int type, int value, long time, int skillId, Element owner) {
        this.type = (short) type;
        this.value = value;
        this.time = time;
        this.skillId = skillId;
        this.owner = owner;
    }

    /** The effect's template; a blank one (category -1, no icon) when the table has none. */
    public final SkillTemplate getEffect() {
        SkillTemplate[] table = Game2.getInstance().effectTemplates;
        // The type is range-checked against the table, so an unknown or negative id yields the
        // blank template instead of an exception.
        if (table != null && type >= 0 && type < table.length && table[type] != null) {
            return table[type];
        }
        // The blank template is built once per buff and reused on every later call.
        if (fallback == null) {
            fallback = new SkillTemplate(type);
            fallback.category = -1;
        }
        return fallback;
    }

    public final long remainingMs() {
        // Goes negative once the effect is over. Example: value 10000, started 12000 ms ago gives
        // -2000.
        return value - (Util.now() - time);
    }

    public final boolean isExpired() {
        // A length of 0 or less never expires.
        return value > 0 && remainingMs() <= 0;
    }

    /** The template's text with the parameter filled in. */
    public final String describe() {
        return Util.format(getEffect().description, String.valueOf(skillId));
    }

    /** Shows the template's aura round the owner. */
    public final void activate() {
        // Made only once. A second call keeps the existing aura, placed where the owner stood at
        // the first call.
        if (icon == null && getEffect().effectId > 0 && owner != null) {
            icon = new Projectile(getEffect().effectId, owner.x, owner.y, -1);
        }
    }

    /** Called every tick by the owner: keeps the aura on the owner. */
    public final void applyTo(Element target) {
        if (icon != null) {
            icon.attachTo(target);
        }
    }

    /** The owner turned round: the aura is spawned again facing the new way. */
    public final void onFacingChanged() {
        if (icon != null) {
            icon.reset();
        }
    }

    public final boolean isVisible() {
        // An icon id of 0 or less means the effect has no HUD icon.
        return getEffect().iconId > 0 && !isExpired();
    }

    /** Draws the icon with its top-left corner at (x, y); the viewer's own icons blink in their last five seconds. */
    public final void drawIcon(Graphics g, int x, int y, Player viewer) {
        // tick % 8 < 4 skips drawing for 4 ticks out of every 8. This applies only to the viewer's
        // own timed buffs in their last 5000 ms.
        if (viewer == owner && value > 0 && remainingMs() < 5000L && Game2.getInstance().tick % 8 < 4) {
            return;
        }
        IconPainter.drawIcon(g, getEffect().iconId, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
