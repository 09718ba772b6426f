/*
 * Checks how beams walk the board using the Boards helpers. A beam stops at the first piece or
 * ends past the edge, and two beams meeting head-on leave only one live. When the wire pool is
 * full, spawn returns null. Setting a piece in a beam's path, or removing its target, makes the
 * next run replace the beam with one that reaches the new first piece.
 */
package app.lightup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;

import org.junit.Test;

/** A beam's walk over the board. */
public class WireTest extends Boards {
    @Test
    public void aBeamStopsAtTheFirstPieceOrLeavesTheBoard() {
        Tile e = put(1, 0, 4, 0);
        Tile first = put(0, 3, 4, 0);
        put(0, 5, 4, 0);
        Tile up = put(1, 1, 1, 6);
        run();
        assertSame(first, beam(e, 0).target);
        // A beam shone up from (1, 1) leaves the board and ends on a tile of type 17 rather than
        // on no tile.
        assertEquals(17, beam(up, 6).target.type);
    }

    @Test
    public void aBeamIsRefusedWhereOneRunsTheOtherWay() {
        Tile a = put(1, 0, 4, 0);
        Tile b = put(1, 5, 4, 4);
        run();
        // The two emitters on row 4 face each other, so only one of their beams may be live.
        assertEquals(1, live(a) + live(b));
        // a beam blocked by an emitter shining back at its source is not sent again
        Tile c = put(1, 0, 2, 0);
        put(0, 5, 2, 0);
        run();
        Tile d = put(1, 2, 2, 4);
        run();
        // After c's beam is blocked by d, d's beam targets c, and c is not given a live beam
        // again.
        assertSame(c, beam(d, 4).target);
        assertEquals(0, live(c));
    }

    @Test
    public void noBeamIsSentWhileEveryWireIsLive() {
        Tile e = put(1, 0, 4, 0);
        // With state 0 set on all 64 pool entries, spawn finds no wire to use and returns null.
        for (int i = 0; i < 64; i++)
            Wire.pool[i].state = 0;
        assertNull(Wire.spawn(board, e, e.color, 0));
    }

    @Test
    public void aBeamDiesWhenAPieceIsSetInItsPathOrItsTargetIsTakenAway() throws Exception {
        Tile e = put(1, 0, 4, 0);
        Tile far = put(0, 5, 4, 0);
        run();
        Wire before = beam(e, 0);
        assertSame(far, before.target);
        Tile near = put(0, 2, 4, 0);
        run();
        assertNotSame(before, beam(e, 0));
        assertSame(near, beam(e, 0).target);
        // removeCell is private, so it is reached by reflection and called on board with column
        // and row.
        Method remove = BoardScreen.class.getDeclaredMethod("removeCell", int.class, int.class);
        remove.setAccessible(true);
        remove.invoke(board, 2, 4);
        // The board is flagged after each removal, so the next run walks the beams again.
        board.needsRefresh = true;
        run();
        assertSame(far, beam(e, 0).target);
        Tile mirror = put(2, 3, 4, 3); // right to down
        run();
        assertNotNull(beam(mirror, 2));
        // Removing the emitter at (0, 4) must also remove the beam that its light made the mirror
        // send on.
        remove.invoke(board, 0, 4);
        board.needsRefresh = true;
        run();
        assertNull("the mirror's beam dies with its source", beam(mirror, 2));
    }
}
