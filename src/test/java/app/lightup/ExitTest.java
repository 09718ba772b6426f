/*
 * Toggles sound in Options so that there is a change to save, then exits through the confirmation
 * menu 8. It checks that the MIDlet ended and that SaveData slot 1 holds the toggled sound
 * setting.
 */
package app.lightup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitAsksThenSavesAndEndsTheMidlet() {
        Emulator.mainMenu(true);
        Emulator.choose(1);
        Emulator.waitMenu(3);
        Emulator.choose(0); // Sound on: a change to save
        Emulator.press(Emulator.BACK);
        Emulator.waitMenu(0);
        Emulator.choose(6); // Exit
        Emulator.waitMenu(8);
        Emulator.choose(0); // Yes
        Emulator.waitFor("the end of the MIDlet", new Emulator.Check() {
            public boolean ok() { return Game.canvas == null; }
        });
        SaveData.sync(true);
        // After a fresh start with one toggle, the stored sound value is 1.
        assertEquals(1, SaveData.data[1]);
        assertNull(Game.canvas);
    }
}
