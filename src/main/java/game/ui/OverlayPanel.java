/*
 * Panel that reports non-optimized drawing, so Swing repaints its overlapping children, a hint
 * label over a text field, correctly.
 */
package game.ui;

import javax.swing.JPanel;

final class OverlayPanel extends JPanel {
    final TextInputDialog owner;

    OverlayPanel(TextInputDialog parent) {
        owner = parent;
    }

    @Override
    public final boolean isOptimizedDrawingEnabled() {
        return false;
    }
}
