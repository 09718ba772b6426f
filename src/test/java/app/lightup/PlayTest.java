package app.lightup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class PlayTest {
    @Test
    public void levelOneIsWonWithTheKeysAndTheNextStarts() throws Exception {
        Emulator.mainMenu(true);
        Emulator.newGame(0);
        BoardScreen b = Emulator.board();
        // a mirror set down, picked up again and put back in the tray
        Emulator.place(2, 3, 5, 0, false);
        assertEquals(2, b.cells[3][5].type);
        // FIRE on the placed mirror picks it up, and the board enters state 1.
        Emulator.press(Emulator.FIRE);
        assertEquals(1, b.state);
        // UP puts it back: the cell empties (mode 0) and the tray count returns to 1.
        Emulator.press(Emulator.UP);
        assertEquals(0, b.cells[3][5].mode);
        assertEquals(1, b.tray.stock[2]);
        // level 1: the red emitter at (5, 4) shines up; a mirror at (5, 3) turned three times sends it to the target
        Emulator.place(2, 5, 3, 3, true);
        assertEquals(3, b.cells[5][3].rotation);
        Emulator.waitState(2);
        assertEquals("the target is lit in its own colour", b.cells[2][3].color, b.cells[2][3].link.color);
        assertTrue(PlayScreen.totalScore > 0);
        // scrollX is private and kept in 1/1024-pixel units, hence the comparison with clipWidth
        // << 10.
        Field slide = BoardScreen.class.getDeclaredField("scrollX");
        slide.setAccessible(true);
        // Over 4 s the won page must stay. After the first 1 s (10 × 100 ms) the tray must be off
        // the screen.
        for (int i = 0; i < 40; i++, Emulator.sleep(100)) // the won page stays, and the tray off the screen
            assertTrue("the tray slid out at " + i, slide.getInt(b) >= Game.clipWidth << 10 || i < 10);
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(1);
        assertEquals(1, PlayScreen.levelNumber);
        assertEquals(1, Game.storyLevel);
        // The next level builds a new board object.
        assertFalse(b == Emulator.board());
    }
}
