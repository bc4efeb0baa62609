import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void startReachesMainMenuAndKeysMoveIt() {
        Game.start();
        assertEquals(Man.SC_MENU_MAIN, Man.iScene);
        // no save: Continue is disabled, so the menu opens on New game
        assertEquals(1, Menus.arrMenuData[Menus.INDEX_CONTROL_CURRENTITEM]);
        Game.press(Game.RIGHT);
        Game.sleep(500);
        assertEquals(2, Menus.arrMenuData[Menus.INDEX_CONTROL_CURRENTITEM]);
    }
}
