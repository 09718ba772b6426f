/*
 * Continues a story save at the last level (index 29), which is a switch level. The test places
 * five pieces and presses the switch, then checks that the win (state 2) leads to state 10 with
 * storyDone set, and on to the name menu 11.
 */
package app.lightup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndTest {
    @Test
    public void winningTheLastLevelShowsTheEndThenAsksForAName() {
        Emulator.start(true);
        Game.storyLevel = 29; // a story game saved at level 30
        // levelsOpen is saved with the same value as the story level.
        Game.levelsOpen = 29;
        Game.saveState();
        Emulator.mainMenu(false);
        Emulator.continueGame();
        Emulator.waitState(0);
        assertEquals(29, PlayScreen.levelNumber);
        assertTrue("every fifth level is a switch level", BoardScreen.freeBuild);
        Emulator.place(3, 2, 4, 1, false);
        Emulator.place(4, 1, 4, 4, false);
        Emulator.place(11, 1, 3, 2, false);
        Emulator.place(11, 1, 2, 2, false);
        Emulator.place(5, 2, 6, 2, false);
        // This walks right past the board's edge and up to the switch under the tray, then fires
        // it.
        Emulator.pressSwitch();
        Emulator.waitState(2);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(10);
        assertTrue(Game.storyDone);
        Emulator.press(Emulator.FIRE);
        Emulator.waitMenu(11); // the total beats the table: a name for it
    }
}
