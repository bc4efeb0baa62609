/*
 * Walks practice level index 1 straight up, checking each item as the ball takes it, then returns
 * down to the exit once the key is gone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemsTest {
    @Test
    public void bonusMegaDrugKeyClockAndTheExitThatWaitsForTheKey() {
        Game.start();
        Logic._practLevels[1] = 1;
        Game.practice(1);
        Game.play();
        Game.move(Game.UP);
        assertEquals(10, Logic.getLocalScores());
        Game.move(Game.UP);
        // The second cell's item adds 100 to the first cell's 10.
        assertEquals(110, Logic.getLocalScores());
        assertFalse(Scene.bIsDrugged);
        Game.move(Game.UP);
        assertTrue("the drug starts its wobble", Scene.bIsDrugged);
        // the exit, with the key still out: nothing
        Game.move(Game.UP);
        assertEquals(Logic.STATE_WAIT, Logic._iStateID);
        Game.move(Game.UP);
        assertEquals(0, Logic._CellCounterCur[Logic.CELL_KEY]);
        // the clock turns the time used into the time left
        int used = Logic._iGameplayTimeMax - Logic.levelTimeLeft();
        Game.move(Game.UP);
        // The time left after the clock must match the time used before it, within 800 ms.
        assertEquals(used, Logic.levelTimeLeft(), 800);
        Game.move(Game.DOWN);
        Game.hold(Game.DOWN, 4);
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_LEVEL_COMPLETED, 3000);
    }
}
