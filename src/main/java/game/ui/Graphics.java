package game.ui;

public class Graphics {
}
