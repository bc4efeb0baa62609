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
        assertEquals(before, Logic.levelTimeLeft());
        // its camera closes in over two seconds, not faster
        Game.waitFor(() -> vE.iTimeElapsed > 1400, 3000);
        float radius = vE.iCamRadius;
        Game.waitFor(() -> vE.iTimeElapsed > 2100, 3000);
        assertTrue(radius > vE.iCamRadius + 500);
        // the stars turn about their point (15, 15, 15), which stays where it is
        float[] m = new float[16];
        vE.starsTrans.get(m);
        for (int row = 0; row < 3; row++)
            assertEquals(128 * 15, (m[row * 4] + m[row * 4 + 1] + m[row * 4 + 2]) * 15 + m[row * 4 + 3], 0.1);

        Game.play();
        Game.sleep(1500);
        int left = Logic.levelTimeLeft();
        assertTrue(left < 99000 && left > 90000);
        // the HUD has drawn the lives and the time left
        assertEquals(5, vE._iCacheLifes);
        assertEquals(left / 1000, vE._iCachedTimeLeft, 1);
    }
}
