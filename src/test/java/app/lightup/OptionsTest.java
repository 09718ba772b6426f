/*
 * Toggles sound and picks the second language, then restarts with the RMS kept and checks that the
 * settings survive.
 */
package app.lightup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void soundAndLanguageAreSetAndSaved() {
        Emulator.mainMenu(true);
        Emulator.choose(1); // Options
        Emulator.waitMenu(3);
        boolean sound = Game.soundEnabled;
        Emulator.choose(0); // Sound
        assertEquals(!sound, Game.soundEnabled);
        Emulator.choose(1); // Language
        Emulator.waitMenu(4);
        assertEquals("Russian", Localizer.lines[1]);
        Emulator.choose(1);
        assertTrue(Localizer.hasWideChars);
        // Emulator.start clears hasWideChars, so the check after it shows the flag was set again
        // from the saved language.
        Emulator.mainMenu(false);
        assertEquals(!sound, Game.soundEnabled);
        assertEquals(1, Game.language);
        assertTrue("Russian is drawn with the phone's fonts", Localizer.hasWideChars);
    }
}
