/*
 * Opens the pause menu (state 3) in a new game and goes through its items: Help scrolls in state
 * 4, Sound flips Game.soundEnabled and saves it, and Quit leaves through the confirm page (state
 * 11) to the main menu.
 */
package app.lightup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
    @Test
    public void helpScrollsSoundTogglesAndQuitLeavesToTheMenu() {
        Emulator.mainMenu(true);
        Emulator.newGame(0);
        Emulator.press(Emulator.BACK);
        Emulator.waitState(3);
        Emulator.press(Emulator.FIRE); // Help
        Emulator.waitState(4);
        Emulator.assertScrolls(59);
        Emulator.press(Emulator.BACK);
        Emulator.waitState(3);
        boolean sound = Game.soundEnabled;
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE); // Sound
        assertEquals(!sound, Game.soundEnabled);
        // Slot 1 of the save data holds the new setting: 1 when sound is now on, 0 when it is now
        // off.
        assertEquals(sound ? 0 : 1, SaveData.data[1]);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE); // Quit
        Emulator.waitState(11);
        Emulator.press(Emulator.FIRE); // Yes
        Emulator.waitMenu(0);
    }
}
