package game.ui;

/**
 * Numeric amount field (gold, quantities...). It edits like any numeric
 * {@link Component}; while it is not focused the amount is shown with
 * thousands separators. The last constructor argument is the kind of amount
 * of the owning dialog, which draws the matching caption itself.
 */
public class StatusBar extends Component {

    public StatusBar(int x, int y, int w, String text, WidgetContainer owner, int eventId, int inputType, int kind) {
        super(x, y, w, text, owner, eventId, inputType);
    }

    @Override
    protected String displayText() {
        // Grouping applies only to input type 2 with non-empty text while visible is false;
        // otherwise the plain text shows.
        if (visible || inputType != 2 || text.length() == 0) {
            return super.displayText();
        }
        try {
            // Uses the default locale's separator, e.g. 1234567 -> 1,234,567.
            return String.format("%,d", Long.parseLong(text.trim()));
        } catch (NumberFormatException e) {
            // Text that is not a whole number is shown as typed.
            return text;
        }
    }
}
