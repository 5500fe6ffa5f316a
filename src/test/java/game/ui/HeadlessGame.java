package game.ui;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the program as the desktop launcher does, GameApp and all, on libGDX's headless backend: a GL that
 * draws nothing, an 800x480 screen, input handed to the program's processor and a record folder of the
 * test's own.
 */
public final class HeadlessGame {

    /**
     * Set on the first start and never cleared, so one game and all its state serve every test in
     * the JVM.
     */
    private static HeadlessApplication app;
    /**
     * Written on the render thread and read from test threads.
     */
    private static volatile Thread renderThread;

    private HeadlessGame() {
    }

    /** A fresh record folder for a run. */
    public static File newHome() throws Exception {
        // A new temp folder on each call, so a run sees no records left by another.
        File home = Files.createTempDirectory("sg188").toFile();
        System.setProperty("sg188.home", home.getPath());
        return home;
    }

    /** Starts GameApp once per test JVM; later calls return at once. */
    public static synchronized void start() {
        if (app != null) {
            return;
        }
        final GameApp game = new GameApp();
        app = new HeadlessApplication(new ApplicationAdapter() {
            @Override
            public void create() {
                // Lets onRenderThread run work directly here. Posting from this thread and then
                // waiting would block the thread that must run the post, until the 20 second
                // timeout.
                renderThread = Thread.currentThread();
                // These replace what the backend set up and come before game.create(), so the game
                // sees them.
                Gdx.gl = Gdx.gl20 = noGl();
                Gdx.graphics = new MockGraphics() {
                    @Override
                    public int getWidth() {
                        return 800;
                    }

                    @Override
                    public int getHeight() {
                        return 480;
                    }
                };
                // Keeps the processor the game installs, so tapAt can send touches to it.
                Gdx.input = new MockInput() {
                    private InputProcessor processor;

                    @Override
                    public void setInputProcessor(InputProcessor processor) {
                        this.processor = processor;
                    }

                    @Override
                    public InputProcessor getInputProcessor() {
                        return processor;
                    }
                };
                game.create();
            }

            @Override
            public void render() {
                game.render();
            }
        }, new HeadlessApplicationConfiguration()) {
            @Override
            public ApplicationType getType() {
                return ApplicationType.Desktop;
            }
        };
    }

    /** Waits up to {@code seconds} for {@code condition}, checked on the render thread. */
    public static boolean waitFor(int seconds, Callable<Boolean> condition) throws Exception {
        // Each check can itself wait up to 20 seconds, so a stuck render thread can overrun this
        // deadline.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            if (onRenderThread(condition)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Runs {@code work} on the render thread between two frames and returns its result. */
    public static <T> T onRenderThread(Callable<T> work) throws Exception {
        if (Thread.currentThread() == renderThread) {
            return work.call();
        }
        final Object[] result = new Object[1];
        final Exception[] error = new Exception[1];
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                result[0] = work.call();
            } catch (Exception e) {
                error[0] = e;
            }
            // An Error thrown by work skips this, and the caller gives up after 20 seconds.
            done.countDown();
        });
        if (!done.await(20, java.util.concurrent.TimeUnit.SECONDS)) {
            throw new IllegalStateException("render thread did not answer");
        }
        if (error[0] != null) {
            throw error[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** Taps the middle of a widget through the libGDX input processor, as a mouse click would. */
    public static void tap(Component2 widget) throws Exception {
        // The centre, read on the render thread; odd sizes round down.
        int[] at = onRenderThread(() -> new int[] {widget.getX() + widget.width / 2, widget.getY() + widget.height / 2});
        tapAt(at[0], at[1]);
    }

    /** Taps a point given in the game's logical units. */
    public static void tapAt(int x, int y) throws Exception {
        // Logical units times baseScale give pixels: with scale 2, (100, 50) is touched at (200,
        // 100).
        int scale = Game2.getInstance().baseScale;
        onRenderThread(() -> Gdx.input.getInputProcessor().touchDown(x * scale, y * scale, 0, 0));
        Thread.sleep(100);
        onRenderThread(() -> Gdx.input.getInputProcessor().touchUp(x * scale, y * scale, 0, 0));
        // let the page see the tap in its next frames
        Thread.sleep(300);
    }

    /** The page of the current context that is an instance of {@code type}, or null. */
    public static <T> T page(Class<T> type) throws Exception {
        return onRenderThread(() -> {
            GameContext screen = Game2.getInstance().host;
            // With no context yet, nothing matches and null is returned.
            for (Object page : screen == null ? new java.util.Vector() : screen.pages) {
                if (type.isInstance(page)) {
                    return type.cast(page);
                }
            }
            return null;
        });
    }

    /** A GL that accepts every call: shaders compile, names are handed out, nothing is drawn. */
    private static GL20 noGl() {
        final AtomicInteger names = new AtomicInteger(1);
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) -> {
            String name = method.getName();
            Class<?> type = method.getReturnType();
            // Reporting success writes 1 to the buffer's first slot so shader compile and link
            // checks pass.
            if ((name.equals("glGetShaderiv") && (Integer) args[1] == GL20.GL_COMPILE_STATUS)
                    || (name.equals("glGetProgramiv") && (Integer) args[1] == GL20.GL_LINK_STATUS)) {
                ((IntBuffer) args[2]).put(0, 1);
            }
            if (type == int.class) {
                // glGen and glCreate calls get distinct names counting up from 1, because GL uses
                // 0 for none. Other int calls get 0.
                return name.startsWith("glGen") || name.startsWith("glCreate") ? names.getAndIncrement() : 0;
            }
            if (type == boolean.class) {
                return false;
            }
            if (type == float.class) {
                return 0f;
            }
            if (type == String.class) {
                return "";
            }
            // Also the answer for void methods and every other object type.
            return null;
        });
    }
}
