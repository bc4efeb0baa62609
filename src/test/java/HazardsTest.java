import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class HazardsTest {
    /** Plays the level's start, then the moves, and sees the fail cost a life and replay the level. */
    static void fails(int level, int state, int... moves) {
        // Calls run one after another, so a game still open is left first.
        if (Man.iScene == Man.SC_GAME) {
            Game.leaveToMenu();
        }
        // Opens the level in the practice list.
        Logic._practLevels[level] = 1;
        Game.practice(level);
        Game.play();
        // Cloned: _posBall changes as the ball moves, and the replay must put it back here.
        int[] start = Logic._posBall.clone();
        for (int key : moves) Game.move(key);
        Game.waitFor(() -> Logic._iStateID == state, 8000);
        // One of 5 lives gone; practice refills it at the overview.
        assertEquals(4, Logic._iLifes);
        if (state == Logic.STATE_DEATH || state == Logic.STATE_EAGLES) {
            // the death screen names the level
            byte[] name = Arrays.copyOfRange(Dev._Texts, Dev._TextIndexes[52 + level], Dev._TextIndexes[53 + level]);
            assertArrayEquals(name, Arrays.copyOf(Scene._CacheLevelText, Scene._iCacheLevelTextLength));
        }
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_OVERVIEW_LEVEL, 5000);
        assertArrayEquals(start, Logic._posBall);
    }

    @Test
    public void hazardsCostALifeIceSlidesSpringBounces() {
        Game.start();
        fails(3, Logic.STATE_DEATH, Game.RIGHT, Game.UP);
        fails(4, Logic.STATE_EAGLES, Game.RIGHT, Game.UP);
        fails(6, Logic.STATE_EAGLES, Game.UP, Game.UP);
        fails(5, Logic.STATE_DEATH, Game.RIGHT, Game.UP);
        fails(8, Logic.STATE_DEATH, Game.RIGHT, Game.UP);
        // the clock at the end of level 2 leaves the few seconds used so far
        fails(1, Logic.STATE_TIMEOUT, Game.UP, Game.UP, Game.UP, Game.UP, Game.UP, Game.UP);

        Game.leaveToMenu();
        Logic._practLevels[7] = 1;
        Game.practice(7);
        Game.play();
        // one step onto the ice, and it slides over both ice cells
        Game.move(Game.UP);
        assertEquals(1, Logic._posBall[0]);

        Game.leaveToMenu();
        Logic._practLevels[10] = 1;
        Game.practice(10);
        Game.play();
        Game.move(Game.UP);
        Game.hold(Game.UP, 4);
        // the spring throws it two cells up before it lands further on
        Game.waitFor(() -> Logic._posBall[1] == 6, 3000);
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_POSTFALL, 3000);
        assertEquals(4, Logic._posBall[1]);
    }
}
