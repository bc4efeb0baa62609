/*
 * Plays level 1 of a new game, loses every life on level 2, then follows the game over to name
 * entry and the hiscore table, and reloads the settings to see that the table was kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest {
    @Test
    public void lastLifeLostEndsInNameEntryThenHiscoresKeptAfterRestart() {
        Game.start();
        Game.newGame();
        LevelCompleteTest.playLevel1();
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_SCORES_TABLE, 6000);
        Game.sleep(300);
        Game.press(Game.FIRE);
        // Read once the scores table is left, this is the score the hiscore table must show.
        final int score = Logic._iScores;
        assertTrue(score > 0);

        // five falls off the side of level 2
        for (int life = 4; life >= 0; life--) {
            Game.play();
            Game.move(Game.RIGHT);
            Game.hold(Game.FIRE, 3);
            Game.waitFor(() -> Logic._iStateID == Logic.STATE_OUT_OF_SPACE, 5000);
            // Lives count down from 5, so the loop index matches the lives left after each fall.
            assertEquals(life, Logic._iLifes);
        }
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_GAME_OVER, 5000);
        Game.waitFor(() -> Man.iScene == Man.SC_ENTER, 12000);

        Game.press(Game.FIRE);
        // One fire press gave the name one character.
        assertEquals(1, Menus.enter_iLength);
        Game.press(Game.SOFT2);
        Game.waitFor(() -> Man.iScene == Man.SC_MENU_HISCORES, 3000);
        assertEquals(score, Menus.hisc_arrScore[0]);
        assertEquals(1, Menus.hisc_arrLength[0]);

        // a restart reads the table back
        Menus.hisc_arrScore[0] = 0;
        Menus.hisc_arrLength[0] = 0;
        Man.loadSettings();
        assertEquals(score, Menus.hisc_arrScore[0]);
        assertEquals(1, Menus.hisc_arrLength[0]);
    }
}
