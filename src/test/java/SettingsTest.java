/*
 * Toggles sound and vibration in the settings menu, checks that the settings record store is
 * written only after a change, and reloads it to see both toggles kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsTest {
    static boolean stored() {
        try {
            RecordStore.openRecordStore("MW3D_SETTINGS", false).closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static void openSettings() {
        Game.choose(4);
        Game.waitFor(() -> Man.iScene == Man.SC_MENU_SETTINGS, 3000);
    }

    @Test
    public void togglesAreWrittenOnlyWhenChangedAndHoldAfterRestart() {
        Game.start();
        openSettings();
        Game.press(Game.SOFT2);
        Game.waitFor(() -> Man.iScene == Man.SC_MENU_MAIN, 3000);
        assertFalse("nothing changed, nothing written", stored());

        openSettings();
        // Fire on the first item turns sound off, and down then fire turns vibration off.
        Game.press(Game.FIRE);
        assertFalse(Snd._bSoundOn);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertFalse(Snd._bVibraOn);
        // Back on sound, soft key 1 turns it on and fire turns it off again, so both end off.
        Game.press(Game.UP);
        Game.press(Game.SOFT1);
        assertTrue("soft key 1 toggles too", Snd._bSoundOn);
        Game.press(Game.FIRE);
        Game.press(Game.SOFT2);
        Game.waitFor(() -> Man.iScene == Man.SC_MENU_MAIN, 3000);
        assertTrue(stored());

        // a restart reads them back
        Snd._bSoundOn = true;
        Snd._bVibraOn = true;
        Man.loadSettings();
        assertFalse(Snd._bSoundOn);
        assertFalse(Snd._bVibraOn);
        assertEquals(Man.SC_MENU_MAIN, Man.iScene);
    }
}
