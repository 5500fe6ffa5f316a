package game.ui;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job: the program starts, fills its loading bar and reaches the login context. */
public class StartTest {

    @BeforeClass
    public static void startGame() throws Exception {
        HeadlessGame.newHome();
        HeadlessGame.start();
    }

    @Test
    public void startReachesLoginContext() throws Exception {
        // Loading runs after start returns, so this polls for the login context instead of
        // checking once.
        assertTrue(HeadlessGame.waitFor(30, () -> Game2.getInstance().host instanceof LoginScreen));
    }
}
