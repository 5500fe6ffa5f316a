package game.ui;

public class IconPainter {
}
