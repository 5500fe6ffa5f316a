package game.ui;

import java.util.Vector;

/**
 * A quest the player is following: its id, its steps ({@link Requirement}) and how far it has got.
 * While {@code step} is inside the list the player works on one step at a time; once every step
 * is done the quest is "grouped": all met requirements are handed in together.
 */
public final class Zone {
    public int id;
    public String name;
    public int step;
    public Vector requirements = new Vector();

    public Zone(int id) {
        this.id = id;
    }

    /** The step being worked on, or null when all steps are done. */
    public final Requirement currentStep() {
        // A step past the end, or a negative one, gives null. With no requirements, step 0 already
        // counts as grouped.
        return step >= 0 && step < requirements.size() ? (Requirement) requirements.elementAt(step) : null;
    }

    public final boolean isGrouped() {
        // A negative step is not grouped even though currentStep returns null.
        return step >= requirements.size();
    }
}
