/*
 * With one level opened, the select-level list holds a single cell. Winning that level goes
 * through state 8 back to the main menu, and no next level starts.
 */
package app.lightup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SelectLevelTest {
    @Test
    public void theListHoldsTheOpenedLevelsAndPlayStopsAfterTheLast() {
        Emulator.start(true);
        Game.levelsOpen = 1; // one level opened
        // The opened count is saved before the menus are used, so the select-level list is built
        // from it.
        Game.saveState();
        Emulator.mainMenu(false);
        Emulator.choose(0);
        Emulator.waitMenu(1);
        Emulator.choose(2); // Select level
        Emulator.waitMenu(2);
        assertEquals(1, GridMenu.cellFlags[2].length);
        Emulator.choose(0);
        Emulator.waitMenu(9);
        Emulator.choose(0);
        Emulator.waitState(1);
        Emulator.waitState(0);
        // Level 1 is won with the mirror at (5, 3) turned three times.
        Emulator.place(2, 5, 3, 3, true);
        Emulator.waitState(2);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(8);
        Emulator.press(Emulator.FIRE);
        Emulator.waitMenu(0);
    }
}
