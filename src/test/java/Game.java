import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Test helper: starts M in MicroEmulator in this JVM (the classes are the test's own), presses keys
 * on the canvas as a player would, and waits for the game's state.
 */
public final class Game {
    /**
     * Device key codes, not game actions: keyPressed maps them to actions through Keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    private Game() {
    }

    /** Starts the MIDlet and waits for the main menu. */
    public static void start() {
        // Set before MicroEmulator starts, so it opens no window.
        System.setProperty("java.awt.headless", "true");
        // The system class loader makes the game's statics the ones the tests read; memory RMS
        // starts each run with no save and no settings.
        Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "--resizableDevice", "240", "320", "M"});
        waitFor(() -> Man.iScene == Man.SC_MENU_MAIN, 20000);
        // the sounds load after the menu opens; then the frame loop runs
        sleep(1000);
    }

    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // Fails the test; a condition already true returns at once.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            sleep(5);
        }
    }

    /** Waits for about n frames of the canvas's loop (MainCanvas.bPaintOk belongs to the loader). */
    public static void frames(int n) {
        // Timed, not counted: 40 ms a frame, so frames(3) sleeps 120 ms.
        sleep(40L * n);
    }

    /** Presses and releases a key, with frames between, the way a player's press reaches the canvas. */
    public static void press(int keyCode) {
        // One press takes about 200 ms: 40 before, 80 held, 80 after.
        hold(keyCode, 2);
    }

    public static void hold(int keyCode, int frames) {
        // a frame first, so that a scene switch seen by the caller has finished
        frames(1);
        MainCanvas.instance.keyPressed(keyCode);
        frames(frames);
        MainCanvas.instance.keyReleased(keyCode);
        // Two frames after the release, so the game has seen it before the caller goes on.
        frames(2);
    }

    /** Waits for the level's overview, then starts play with the left soft key. */
    public static void play() {
        waitFor(() -> Man.iScene == Man.SC_GAME && Logic._iStateID == Logic.STATE_OVERVIEW_LEVEL, 5000);
        // the overview ignores the start key for its first second
        sleep(1200);
        press(SOFT1);
        waitFor(() -> Logic._iStateID == Logic.STATE_WAIT, 3000);
    }

    /** Opens the main menu on an item and chooses it with fire. */
    public static void choose(int item) {
        // Set before the scene request, so the menu opens on this item.
        Menus.iRequestedCurrentItem = item;
        Man.iNextScene = Man.SC_MENU_MAIN;
        // iNextScene back at 0 means the switch was taken, not only asked for.
        waitFor(() -> Man.iNextScene == 0 && Man.iScene == Man.SC_MENU_MAIN, 3000);
        press(FIRE);
    }

    /** New game from the main menu, to level 1's overview. */
    public static void newGame() {
        choose(1);
    }

    /** Practice of level index from the main menu, to its overview; the level must be open. */
    public static void practice(int level) {
        openPractice();
        while (Menus.arrMenuData[Menus.INDEX_CONTROL_CURRENTITEM] < level) press(DOWN);
        while (Menus.arrMenuData[Menus.INDEX_CONTROL_CURRENTITEM] > level) press(UP);
        press(FIRE);
    }

    /** The practice list, chosen in the main menu. */
    public static void openPractice() {
        choose(2);
        waitFor(() -> Man.iScene == Man.SC_MENU_PRACTICE, 3000);
    }

    /** Leaves the game for the main menu with the right soft key, past the second it is ignored. */
    public static void leaveToMenu() {
        // The game ignores the right soft key for its first second.
        sleep(1200);
        press(SOFT2);
        waitFor(() -> Man.iScene == Man.SC_MENU_MAIN, 5000);
    }

    /** A move key held until the move starts, then waits until the ball rests or the level fails. */
    public static void move(int keyCode) {
        rest();
        hold(keyCode, 4);
        rest();
    }

    /** Waits until the ball can take the next move, or the level has failed. */
    public static void rest() {
        // && binds before ||, so a state from STATE_TIMEOUT up ends the wait whatever the ball
        // does.
        waitFor(() -> Logic._iStateID == Logic.STATE_WAIT && Logic._isBallReadyToMove() || Logic._iStateID >= Logic.STATE_TIMEOUT, 6000);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Made unchecked, so the helpers and the lambdas need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
