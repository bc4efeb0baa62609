import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest {
    static void open(int item, int scene) {
        Game.choose(item);
        Game.waitFor(() -> Man.iScene == scene, 3000);
        // Two frames, so the menu has laid out its lines before they are counted.
        Game.frames(2);
    }

    @Test
    public void helpWrapsAndScrollsAboutWraps() {
        Game.start();
        open(5, Man.SC_MENU_HELP);
        // text 21 wrapped at 220 px: more lines than the 12 that fit
        assertTrue(Menus.iNumItems > 12);
        assertEquals(0, Menus.iTopItem);
        // Forty frames of DOWN reach the end, and the top stops at the line count less the 12
        // shown.
        Game.hold(Game.DOWN, 40);
        int top = Menus.iTopItem;
        assertTrue(top > 0);
        assertEquals(Menus.iNumItems - 12, top);
        // Scrolling back stops at the first line.
        Game.hold(Game.UP, 40);
        assertEquals(0, Menus.iTopItem);

        Game.press(Game.SOFT2);
        Game.waitFor(() -> Man.iScene == Man.SC_MENU_MAIN, 3000);
        open(6, Man.SC_MENU_ABOUT);
        // text 19: three lines by its breaks, more once its long line wraps
        assertTrue(Menus.iNumItems > 3);
    }
}
