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
        labelFont = TextureUtil.loadTexture("n", canvas);
    }

    // Flags a change when the screen's selection state or the position moved since the last call
    public final void trackState(int x, int y) {
        int i2 = x + GameScreen.getInstance().selectedIndex + GameScreen.getInstance().hoverIndex;
        if(lastPhase == 2){
            i2 = x + GameScreen.getInstance().selectedIndex + GameScreen.getInstance().hoverIndex + GameScreen.getInstance().subIndex;
        }
        if(lastKey != i2 && (GameScreen.getInstance().selectedIndex <= 12 || GameScreen.getInstance().selectedIndex == 14) && (GameScreen.getInstance().selectedIndex != lastPhase || GameScreen.getInstance().hoverIndex != lastLevel || (GameScreen.getInstance().selectedIndex == 2 && GameScreen.getInstance().subIndex != lastVariant) || (GameScreen.getInstance().selectedIndex == lastPhase && GameScreen.getInstance().hoverIndex == lastLevel && lastX != x && lastY != y))) {
            stateChanged = true;
            lastKey = i2;
            lastPhase = GameScreen.getInstance().selectedIndex;
            lastLevel = GameScreen.getInstance().hoverIndex;
            lastVariant = GameScreen.getInstance().subIndex;
        }
        lastX = x;
        lastY = y;
    }
}
