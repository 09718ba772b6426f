/*
 * On a fresh save, Play goes straight to the mode menu 9, and Normal shows the hint page with
 * string 59. Back then leads through the intro (state 1) to play at level 0, with type-2 pieces in
 * the tray.
 */
package app.lightup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameShowsTheHintThenTheIntroThenPlay() {
        Emulator.mainMenu(true);
        Emulator.choose(0); // Play: New game is its only entry, chosen at once
        Emulator.waitMenu(9);
        Emulator.choose(0); // Normal
        Emulator.waitState(7);
        assertEquals(Localizer.getString(59), FontRenderer.label);
        Emulator.press(Emulator.BACK);
        Emulator.waitState(1);
        Emulator.waitState(0);
        assertEquals(0, PlayScreen.levelNumber);
        assertEquals(0, Game.playMode);
        assertTrue(Emulator.board().tray.stock[2] > 0);
    }
}
