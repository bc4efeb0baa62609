/*
 * Saves the settings with level index 6, resets it to 0 and reloads them, and sees the practice
 * list open on item 6.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PracticeListTest {
    @Test
    public void practiceListOpensOnTheLevelSavedInTheSettings() {
        Game.start();
        Logic._iLevel = 6;
        Man.saveSettings();
        Logic._iLevel = 0;
        Man.loadSettings();
        Game.openPractice();
        assertEquals(6, Menus.arrMenuData[Menus.INDEX_CONTROL_CURRENTITEM]);
    }
}
