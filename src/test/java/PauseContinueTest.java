import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PauseContinueTest {
    @Test
    public void pauseResumeInterruptLeaveSavesContinueReturnsPaused() throws Exception {
        Game.start();
        Game.newGame();
        Game.play();
        Game.move(Game.UP);

        Game.press(Game.SOFT1);
        assertTrue(Logic._bPaused);
        int left = Logic.levelTimeLeft();
        Game.sleep(600);
        assertEquals("paused time stands", left, Logic.levelTimeLeft());
        Game.press(Game.SOFT1);
        assertFalse(Logic._bPaused);

        // an incoming call
        MainCanvas.instance.hideNotify();
        // Losing the screen pauses the game.
        assertTrue(Logic._bPaused);
        Game.press(Game.SOFT1);
        assertFalse(Logic._bPaused);

        Game.move(Game.UP);
        int[] pos = Logic._posBall.clone();
        Game.press(Game.SOFT2);
        Game.waitFor(() -> Man.iScene == Man.SC_MENU_MAIN, 5000);
        // With false, an absent store throws, so this line checks that the save exists.
        RecordStore.openRecordStore("MW3D_SAVE", false).closeRecordStore();
        // Continue is open and chosen
        assertEquals(0, Menus.iDisableBits);
        assertEquals(0, Menus.arrMenuData[Menus.INDEX_CONTROL_CURRENTITEM]);

        Game.press(Game.FIRE);
        Game.waitFor(() -> Man.iScene == Man.SC_GAME, 5000);
        Game.frames(3);
        // A continued game starts paused.
        assertTrue(Logic._bPaused);
        assertArrayEquals(pos, Logic._posBall);
        assertEquals(0, Logic._iLevel);

        // the last level left at its score table: Continue goes on to the win (the index set here
        // stands for the nineteen levels before it)
        Game.leaveToMenu();
        Game.newGame();
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_OVERVIEW_LEVEL, 5000);
        // The last level's index, so its completion leads to the win.
        Logic._iLevel = Logic.LEVEL_COUNT - 1;
        LevelCompleteTest.playLevel1();
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_SCORES_TABLE, 6000);
        Game.leaveToMenu();
        // Fire takes the current item, Continue.
        Game.press(Game.FIRE);
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_WIN, 5000);
        assertEquals(Logic.LEVEL_COUNT - 1, Logic._iLevel);
        // a soft key, past the second the win ignores them, ends it
        Game.sleep(1200);
        Game.press(Game.SOFT1);
        // The win ends in name entry.
        Game.waitFor(() -> Man.iScene == Man.SC_ENTER, 5000);
    }
}
