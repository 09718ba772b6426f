/*
 * Wins level 1, restarts the MIDlet with its RMS kept, and checks that Continue resumes at level
 * index 1 with the same total.
 */
package app.lightup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueAfterARestartStartsAtTheSavedLevel() {
        Emulator.mainMenu(true);
        Emulator.newGame(0);
        Emulator.place(2, 5, 3, 3, true);
        Emulator.waitState(2);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(1);
        // The total is read once the next level's intro has started, so the won level's score is
        // in it.
        int total = PlayScreen.totalScore;
        Emulator.mainMenu(false); // the MIDlet started again, its RMS kept
        Emulator.continueGame();
        Emulator.waitState(1);
        assertEquals(1, PlayScreen.levelNumber);
        assertEquals(total, PlayScreen.totalScore);
    }
}
