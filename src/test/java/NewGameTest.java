import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameShowsOverviewThenPlaysWithRunningTimerAndHud() {
        Game.start();
        Game.newGame();
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_OVERVIEW_LEVEL, 5000);
        assertEquals(0, Logic._iLevel);
        assertEquals(5, Logic._iLifes);
        // level 1 has more records than the 85 whole triples of the hidden items
        assertTrue(Logic._iNotEmptyCellCount > 85);
        // the overview keeps the level timer still
        int before = Logic.levelTimeLeft();
        Game.sleep(500);
        // Exactly equal: not a millisecond passes on the overview.
        assertEquals(before, Logic.levelTimeLeft());

        Game.play();
        Game.sleep(1500);
        int left = Logic.levelTimeLeft();
        assertTrue(left < 99000 && left > 90000);
        // the HUD has drawn the lives and the time left
        assertEquals(5, Scene._iCacheLifes);
        // Within a second, since the HUD may have drawn a tick before or after this read.
        assertEquals(left / 1000, Scene._iCachedTimeLeft, 1);
    }
}
