package game.ui;

import org.junit.Test;

public class ScratchVkTest {
    @Test
    public void run() throws Exception {
        java.io.File home = HeadlessGame.newHome();
        byte[] d = {1,1,1,1,0,0,1,0,0,0,0,0,0,0,1,0,0,0,0,0,1,0,0,1,1};
        java.nio.file.Files.write(new java.io.File(home, "arr_config.bin").toPath(), d);
        HeadlessGame.start();
        System.out.println("login " + HeadlessGame.waitFor(30, () -> Game2.getInstance().screen instanceof LoginScreen));
        HeadlessGame.onRenderThread(() -> {
            LoginScreen ls = (LoginScreen) Game2.getInstance().screen;
            System.out.println("top " + ls.top + " pages " + ls.pages);
            Component f = ls.userField;
            try {
                f.handleHit(new MapObject(-1001, 0, 0, 0, 0, null, ls), 5, 5);
            } catch (Throwable t) { t.printStackTrace(); }
            System.out.println("kb " + TextureUtil.screen + " top " + ls.top);
            return null;
        });
        Thread.sleep(500);
        HeadlessGame.onRenderThread(() -> {
            LoginScreen ls = (LoginScreen) Game2.getInstance().screen;
            System.out.println("after: kb " + TextureUtil.screen + " top " + ls.top + " pages " + ls.pages);
            return null;
        });
    }
}
