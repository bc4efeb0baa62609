/*
 * Checks that locked practice level index 3 stays in the list, and that open index 0 plays,
 * refills its lives after a fall and leaves no save record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class PracticeTest {
    /**
     * With false, openRecordStore throws when the store is missing, so this returns whether a save
     * exists.
     */
    static boolean saved() {
        try {
            javax.microedition.rms.RecordStore.openRecordStore("MW3D_SAVE", false).closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void lockedDoesNotStartOpenPlaysWithoutLivesOrSave() {
        Game.start();
        Game.practice(3);
        Game.sleep(300);
        assertEquals("level 4 is locked", Man.SC_MENU_PRACTICE, Man.iScene);

        // Three presses up from index 3 reach index 0.
        Game.press(Game.UP);
        Game.press(Game.UP);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        Game.play();
        assertFalse(saved());
        Game.move(Game.RIGHT);
        Game.hold(Game.FIRE, 3);
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_OUT_OF_SPACE, 5000);
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_OVERVIEW_LEVEL, 5000);
        // lives are refilled in practice
        assertEquals(5, Logic._iLifes);
        Game.leaveToMenu();
        assertFalse(saved());
    }
}
