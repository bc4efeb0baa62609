import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Test helper: starts M in MicroEmulator in this JVM (the classes are the test's own), presses keys
 * on the canvas as a player would, and waits for the game's state.
 */
public final class Game {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    private Game() {
    }

    /** Starts the MIDlet and waits for the main menu. */
    public static void start() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "--resizableDevice", "240", "320", "M"});
        waitFor(() -> Man.iScene == Man.SC_MENU_MAIN, 20000);
        frames(3);
    }

    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            sleep(5);
        }
    }

    /** Waits until the canvas has painted n more frames. */
    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            C.bPaintOk = false;
            waitFor(() -> C.bPaintOk, 5000);
        }
    }

    /** Presses and releases a key, with frames between, the way a player's press reaches the canvas. */
    public static void press(int keyCode) {
        hold(keyCode, 2);
    }

    public static void hold(int keyCode, int frames) {
        C.instance.keyPressed(keyCode);
        frames(frames);
        C.instance.keyReleased(keyCode);
        frames(2);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
