/*
 * Checks that the saved game and the high score table come back when Emulator.start(false) reloads
 * them after a stop.
 */
package app.lightup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** What RMS keeps over a restart: the saved game and the high score table. */
public class SavedTest {
    @Test
    public void theSavedGameComesBackAfterARestart() {
        Emulator.start(true);
        Game.storyLevel = 7;
        Game.levelsOpen = 9;
        Game.soundEnabled = true;
        Game.playMode = 1;
        // 1000 is 0x3E8, so its low byte is 0xE8 (232). Read back as a signed byte, that would be
        // negative.
        PlayScreen.totalScore = 1000; // a low byte over 127
        Emulator.stop(); // Exit saves the game
        // The fields are cleared first, so the asserted values can only come from storage.
        Game.storyLevel = 0;
        PlayScreen.totalScore = 0;
        Emulator.start(false);
        assertEquals(7, Game.storyLevel);
        assertEquals(9, Game.levelsOpen);
        assertTrue(Game.soundEnabled);
        assertEquals(1, Game.playMode);
        assertEquals(1000, PlayScreen.totalScore);
    }

    @Test
    public void aScoreGoesInAtItsRankAndStays() {
        Emulator.start(true);
        // Ranks run from 0 at the top. 2500 takes the last row, 5, and 1500 gets -1 because it
        // does not enter the table.
        assertEquals("2000 is the lowest", 5, Game.findRank(2500));
        assertEquals(-1, Game.findRank(1500));
        assertEquals("6500 beats all but 7000", 1, Game.findRank(6500));
        assertTrue(Game.saveScores("Zed", new int[] { 6500 }, false));
        assertEquals("Zed", Game.scoreTable[1][0]);
        // The entries below the inserted score move down one row, so row 2 holds 6000 and row 5
        // holds 3000.
        assertEquals("6000", Game.scoreTable[2][1]);
        assertEquals("3000", Game.scoreTable[5][1]);
        Emulator.start(false);
        assertEquals("Zed", Game.scoreTable[1][0]);
        assertEquals("6500", Game.scoreTable[1][1]);
    }
}
