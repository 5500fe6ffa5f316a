/*
 * Raises stateChanged when the selection read from GameScreen.clearDragWidget() or the position
 * moves. trackState builds a key from x plus the selected and hover indexes, adding subIndex in
 * phase 2. It records the new indexes only when the key differs, the selected index is at most 12
 * or exactly 14, and the selection or the position changed.
 */
package game.ui;

public final class StateTracker {
    public boolean active;
    public int lastX;
    public int lastY;
    private int lastKey;
    public int lastPhase;
    private int lastLevel;
    private int lastVariant;
    public static CachedTexture labelFont;
    public boolean stateChanged;

    public StateTracker(GameContext canvas) {
        active = true;
        // labelFont is static, so each new tracker reloads texture "n" for all instances.
        labelFont = TextureUtil.loadTexture("n", canvas);
    }

    // Flags a change when the screen's selection state or the position moved since the last call
    public final void trackState(int x, int y) {
        int i2 = x + GameScreen.clearDragWidget().selectedIndex + GameScreen.clearDragWidget().hoverIndex;
        if(lastPhase == 2){
            i2 = x + GameScreen.clearDragWidget().selectedIndex + GameScreen.clearDragWidget().hoverIndex + GameScreen.clearDragWidget().subIndex;
        }
        if(lastKey != i2 && (GameScreen.clearDragWidget().selectedIndex <= 12 || GameScreen.clearDragWidget().selectedIndex == 14) && (GameScreen.clearDragWidget().selectedIndex != lastPhase || GameScreen.clearDragWidget().hoverIndex != lastLevel || (GameScreen.clearDragWidget().selectedIndex == 2 && GameScreen.clearDragWidget().subIndex != lastVariant) || (GameScreen.clearDragWidget().selectedIndex == lastPhase && GameScreen.clearDragWidget().hoverIndex == lastLevel && lastX != x && lastY != y))) {
            stateChanged = true;
            lastKey = i2;
            lastPhase = GameScreen.clearDragWidget().selectedIndex;
            lastLevel = GameScreen.clearDragWidget().hoverIndex;
            lastVariant = GameScreen.clearDragWidget().subIndex;
        }
        // The position test needs both x and y to differ from the previous call, and these update
        // on every call, whether or not a change was flagged.
        lastX = x;
        lastY = y;
    }
}
