package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job: on a first run the display options show over the login context; a choice made there is saved. */
public class FirstRunOptionsTest {

    @Test
    public void firstRunChoiceIsSavedAndReadBack() throws Exception {
        // A new record folder means no saved settings exist yet, so this start is a first run.
        HeadlessGame.newHome();
        HeadlessGame.start();
        assertTrue(HeadlessGame.waitFor(30, () -> HeadlessGame.page(DifficultyPanel.class) != null));
        // the panel slides in first
        Thread.sleep(1500);
        DifficultyPanel panel = HeadlessGame.page(DifficultyPanel.class);
        RadioButton other = null;
        // Takes the last unselected option, so tapping it must change the stored value.
        for (Object child : panel.children) {
            if (child instanceof RadioButton && !((RadioButton) child).selected) {
                other = (RadioButton) child;
            }
        }
        assertNotNull("the panel offers another quality", other);
        // Read before the tap, so the check below proves the tap wrote a new value.
        int before = Settings.getInstance().getInt(2);
        HeadlessGame.tap(other);
        // the panel asks to confirm: accept it
        assertTrue(HeadlessGame.waitFor(5, () -> Game2.getInstance().host.top instanceof Dialog));
        Dialog confirm = (Dialog) Game2.getInstance().host.top;
        Button accept = null;
        for (Object child : confirm.children) {
            if (child instanceof Button && ((Button) child).id == 2002) {
                accept = (Button) child;
            }
        }
        assertNotNull(accept);
        HeadlessGame.tap(accept);
        int chosen = Settings.getInstance().getInt(2);
        assertTrue(chosen != before);
        // the next start reads the record back
        assertEquals(chosen, FileStore.load("arr_config")[2]);
    }
}
