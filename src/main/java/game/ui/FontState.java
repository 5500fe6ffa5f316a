package game.ui;

public class FontState {
}
