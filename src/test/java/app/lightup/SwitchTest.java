/*
 * In free build mode the emitters stay dark until the switch is pressed. An empty board fails
 * (state 6), and Yes rebuilds the level as a new BoardScreen (state 7). BACK returns to play
 * (state 0). The level 1 mirror then wins, and the level bonus is added to the total exactly once.
 */
package app.lightup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SwitchTest {
    @Test
    public void aWrongBoardFailsAndIsTriedAgainThenARightOneWins() {
        Emulator.mainMenu(true);
        Emulator.newGame(1); // Free build: every level is a switch level
        BoardScreen b = Emulator.board();
        assertTrue(BoardScreen.freeBuild);
        assertFalse("the emitters are dark", b.cells[5][4].visible);
        Emulator.pressSwitch(); // nothing set: the count-down fails the board
        assertTrue(b.cells[5][4].visible);
        Emulator.waitState(6);
        Emulator.sleep(3100);
        Emulator.press(Emulator.FIRE); // Yes: the level again
        Emulator.waitState(7);
        assertNotSame(b, Emulator.board());
        Emulator.press(Emulator.BACK);
        Emulator.waitState(0);
        b = Emulator.board();
        Emulator.place(2, 5, 3, 3, false);
        // Nothing is lit yet, because the emitters only shine once the switch is pressed.
        assertEquals(0, BoardScreen.litCount);
        int before = PlayScreen.totalScore;
        Emulator.pressSwitch();
        Emulator.waitState(2);
        assertEquals("the target is lit in its own colour", b.cells[2][3].color, b.cells[2][3].link.color);
        Emulator.sleep(2500); // past the switch's count-down (2000 ms)
        assertEquals(2, PlayScreen.state);
        // The bonus is 300 minus two points per second of level time, with a floor of 20. For
        // example, 30000 ms gives 300 - 60 = 240. The floor applies from 140000 ms, where 300 -
        // 280 = 20.
        int bonus = Math.max(2 * 150 - PlayScreen.levelTime * 2 / 1000, 2 * 10); // level 1's multiplier is 2
        assertEquals("the level's bonus goes into the total once", before + bonus, PlayScreen.totalScore);
    }
}
