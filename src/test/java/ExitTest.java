/*
 * Checks the exit confirmation reached from the main menu: the right soft key goes back to the
 * menu, and the left soft key ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitAsksNoReturnsYesEndsTheMidlet() {
        Game.start();
        // left from New game skips the disabled Continue and wraps to Exit
        Game.press(Game.LEFT);
        assertEquals(7, Menus.arrMenuData[Menus.INDEX_CONTROL_CURRENTITEM]);
        Game.press(Game.FIRE);
        Game.waitFor(() -> Man.iScene == Man.SC_MENU_CONFIRM_EXIT, 3000);
        Game.press(Game.SOFT2);
        Game.waitFor(() -> Man.iScene == Man.SC_MENU_MAIN, 3000);

        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        Game.waitFor(() -> Man.iScene == Man.SC_MENU_CONFIRM_EXIT, 3000);
        // Only the press is sent, and the MIDlet's end shows as the emulator's current MIDlet no
        // longer being M._instance.
        MainCanvas.instance.keyPressed(Game.SOFT1);
        Game.waitFor(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != M._instance, 3000);
    }
}
