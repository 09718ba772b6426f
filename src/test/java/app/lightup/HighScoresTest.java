/*
 * Continues a story save at level 2 with a total of 9000, wins that level, and quits from the
 * pause menu. It then enters a name with keyboard letters and multi-tap. The name and the total
 * must fill the table's first row both at once and after a restart.
 */
package app.lightup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoresTest {
    @Test
    public void aWinningTotalAsksForANameThatStaysInTheTable() {
        Emulator.start(true);
        Game.storyLevel = 1; // a story game saved at level 2 with a high total
        PlayScreen.totalScore = 9000;
        Game.saveState();
        Emulator.mainMenu(false);
        Emulator.continueGame();
        Emulator.waitState(0);
        Emulator.place(2, 2, 3, 4, false);
        Emulator.place(2, 1, 4, 6, true);
        Emulator.waitState(2);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(1);
        Emulator.waitState(0);
        Emulator.press(Emulator.BACK);
        Emulator.waitState(3);
        Emulator.press(Emulator.UP); // Quit
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(11);
        Emulator.press(Emulator.FIRE);
        Emulator.waitMenu(11);
        Emulator.press('A');
        Emulator.press('x');
        Emulator.press('9'); // multi-tap: W, X
        Emulator.press('9');
        // 1200 ms outlasts the multi-tap time, so X is committed before OK.
        Emulator.sleep(1200);
        Emulator.press(Emulator.OK);
        Emulator.waitMenu(5);
        assertEquals("AxX", Game.scoreTable[0][0]);
        Emulator.mainMenu(false);
        assertEquals("AxX", Game.scoreTable[0][0]);
        assertEquals("" + PlayScreen.totalScore, Game.scoreTable[0][1]);
    }
}
