package game.ui;

public class Emoji {
}
