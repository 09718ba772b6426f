/*
 * Checks each piece type's routing and colours on a board built with the Boards helpers. The route
 * results are compared as masks of outgoing directions made with bit. Colours are read from the
 * beams that reached, put, shine and run leave on the board.
 */
package app.lightup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Each piece's routing and colours, with beams from the game's own emitters. */
public class PiecesTest extends Boards {
    /**
     * Wraps the direction into 0..7 before shifting, so bit(7 + 6) is bit(5).
     */
    private static int bit(int d) {
        return 1 << (d & 7);
    }

    @Test
    public void aMirrorTurnsABeamFromEachOfTheEightDirectionsByARightAngle() {
        // For each incoming direction, all eight rotations are tried. The union of their outputs
        // must be the two perpendicular directions, and exactly two rotations may route at all.
        // For example, d = 0 gives bit(2) | bit(6).
        for (int d = 0; d < 8; d++) {
            int out = 0, turns = 0;
            for (int r = 0; r < 8; r++) {
                int o = route(2, r, d, RED);
                out |= o;
                turns += o == 0 ? 0 : 1;
            }
            assertEquals("direction " + d, bit(d + 2) | bit(d + 6), out);
            assertEquals("direction " + d, 2, turns);
        }
        // Rotation 3 with a beam going in direction 6 is the placement that solves level 1 in
        // PlayTest.
        assertEquals("level 1's mirror: up to the left", bit(4), route(2, 3, 6, RED));
    }

    @Test
    public void aDoubleMirrorTurnsFromBothFaces() {
        assertEquals(bit(7), route(3, 0, 5, RED));
        assertEquals(bit(3), route(3, 0, 1, RED));
        assertEquals(0, route(3, 0, 0, RED));
    }

    @Test
    public void aSplitterGivesTheColourPartsAtBothSides() {
        // A yellow beam is split into its red part on side 7 and its green part on side 1. A white
        // beam leaves as white on side 7.
        Tile s = reached(5, 0, 0, YELLOW);
        assertEquals(0xFFFF0000, beam(s, 7).color);
        assertEquals(0xFF00FF00, beam(s, 1).color);
        s = reached(5, 0, 0, WHITE);
        assertEquals(0xFFFFFFFF, beam(s, 7).color);
        assertEquals(0, route(5, 0, 4, RED));
    }

    @Test
    public void aPrismShiftsTheChannelsOneWayAlongItsRotationAndBackAgainstIt() {
        // Red becomes blue when it enters along the prism's rotation (direction 0). It becomes
        // green when it enters against it (direction 4). Direction 2 is not routed at all.
        assertEquals(0xFF0000FF, beam(reached(11, 0, 0, RED), 0).color);
        assertEquals(0xFF00FF00, beam(reached(11, 0, 4, RED), 4).color);
        assertEquals(0, route(11, 0, 2, RED));
    }

    @Test
    public void aOneWayGatePassesAlongItsRotationOnlyAndABlockerNothing() {
        assertEquals(bit(2), route(14, 2, 2, RED));
        assertEquals(0, route(14, 2, 6, RED));
        assertEquals(0, route(0, 0, 0, RED));
    }

    @Test
    public void theForksSplitTheBeamThatComesAgainstTheirRotation() {
        assertEquals("Y", bit(3) | bit(5), route(7, 0, 4, GREEN));
        assertEquals("Y3", bit(3) | bit(4) | bit(5), route(8, 0, 4, GREEN));
        assertEquals("T", bit(2) | bit(6), route(9, 0, 4, GREEN));
        assertEquals("T from the side", bit(2) | bit(0), route(10, 0, 2, GREEN));
        assertEquals("X", bit(4) | bit(6) | bit(2), route(6, 0, 4, GREEN));
        assertEquals("X, from another side", 0, route(6, 0, 2, GREEN));
    }

    @Test
    public void aMixerSendsTheBeamsComingInMixedAndBlocksItsOwnBeamComingBack() {
        // Red comes in from direction 0 and green from direction 2, and the mixer sends yellow
        // (0xFFFFFF00) out on side 0.
        Tile m = put(4, 2, 4, 0);
        shine(2, 4, 0, RED);
        shine(2, 4, 2, GREEN);
        run();
        assertEquals(0xFFFFFF00, beam(m, 0).color);
        // its beam, turned round by three double mirrors, comes back into it
        board = new Boards().board;
        m = put(4, 2, 4, 2);
        shine(2, 4, 2, RED);
        put(3, 2, 6, 1);
        put(3, 0, 6, 3);
        Tile last = put(3, 0, 4, 1);
        run();
        Wire back = beam(last, 0);
        assertNotNull(back);
        // The beam that comes back into the mixer exists but is marked blocked. The mixer's own
        // output stays red.
        assertTrue(back.blocked);
        assertEquals(0xFFFF0000, beam(m, 2).color);
    }

    @Test
    public void aTargetIsLitByItsOwnColourAndPassesTheBeamOn() {
        Tile t = put(12, 2, 4, 0);
        // The target's colour is set to blue to match the blue beam shone at it. Its link then
        // takes the same colour.
        t.color = GameConstants.COLORS[BLUE];
        shine(2, 4, 0, BLUE);
        run();
        assertEquals(t.color, t.link.color);
        assertNotNull(beam(t, 0));
        assertNull(beam(t, 4));
    }
}
