import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelCompleteTest {
    /** Level 1 from its start to its exit: nine moves with the wall, then two more. */
    static void playLevel1() {
        Game.play();
        // Ten steps by move, each waiting until the ball rests.
        for (int i = 0; i < 10; i++) Game.move(Game.UP);
        // The last step reaches the exit; the completed state is awaited below instead of a rest.
        Game.hold(Game.UP, 4);
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_LEVEL_COMPLETED, 3000);
    }

    @Test
    public void completeShowsScoresThenNextOverviewAndTheTwentiethWins() {
        Game.start();
        Game.newGame();
        playLevel1();
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_SCORES_TABLE, 6000);
        // level points (a bonus and a mega bonus) and a tenth of the seconds left
        assertTrue(Logic._iScores > 110);
        Game.sleep(300);
        Game.press(Game.FIRE);
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_OVERVIEW_LEVEL, 5000);
        // Index 1 is level 2, and finishing level 1 opened it for practice.
        assertEquals(1, Logic._iLevel);
        assertEquals(1, Logic._practLevels[1]);

        // the 20th level, two keys on its way
        Game.leaveToMenu();
        // Index 19 is the 20th level; opened here so practice can start it.
        Logic._practLevels[19] = 1;
        Game.practice(19);
        Game.play();
        for (int i = 0; i < 6; i++) Game.move(Game.UP);
        Game.hold(Game.UP, 4);
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_LEVEL_COMPLETED, 3000);
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_SCORES_TABLE, 6000);
        Game.sleep(300);
        Game.press(Game.FIRE);
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_WIN, 3000);
        // After the win the game returns to the main menu by itself.
        Game.waitFor(() -> Man.iScene == Man.SC_MENU_MAIN, 8000);
    }
}
