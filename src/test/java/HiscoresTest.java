/*
 * Opens the hiscores, two items right of New game, and checks that all ten rows show the default
 * name and a zero score.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HiscoresTest {
    @Test
    public void showsTenDefaultNamesAndScores() {
        Game.start();
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.waitFor(() -> Man.iScene == Man.SC_MENU_HISCORES, 3000);
        assertEquals(10, Menus.iNumItems);
        for (int i = 0; i < 10; i++) {
            // text 20, the default name, and score 0 when no settings were stored
            assertEquals(Dev.textLength(20), Menus.hisc_arrLength[i]);
            // Only the first byte of each name is compared with the first byte of text 20.
            assertEquals(Dev._Texts[Dev._TextIndexes[20]], Menus.hisc_arrName[i][0]);
            assertEquals(0, Menus.hisc_arrScore[i]);
        }
    }
}
