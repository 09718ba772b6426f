/*
 * Re-emits an incoming wire through a single output wire, with the RGB channels rotated left or
 * right depending on which way the wire enters.
 */
package app.lightup;

public final class Prism extends Tile {
    private boolean reverseShift = false;

    public Prism(BoardScreen board, int type, int rotation, int column, int row) {
        super(board, type, rotation, column, row);
        wires = new Wire[1]; }

    public Prism() {}

    public final void update(int dt) {
        if (wires == null || link == null) return;
        // Each frame recomputes the output colour from the linked wire using the direction chosen
        // at connect; a change also sets Wire.timeout to 600.
        int expected = reverseShift ? rotateChannelsRight(link.color)
                                     : rotateChannelsLeft(link.color);
        if (wires[0].color != expected) {
            wires[0].color = expected;
            Wire.timeout = 600; } }

    /** Shift RGB channels left: G→R, B→G, R→B */
    private static int rotateChannelsLeft(int c) {
        // Example: 0x123456 becomes 0x345612, and the alpha byte is kept.
        return ((c & 0xFFFFFF) << 8) & 0xFFFFFF
             | ((c & 0xFFFFFF) >> 16) & 0xFF
             | c & 0xFF000000; }

    /** Shift RGB channels right: B→R, G→B, R→G */
    private static int rotateChannelsRight(int c) {
        // Example: 0x123456 becomes 0x561234.
        return ((c & 0xFFFFFF) >> 8) & 0xFFFFFF
             | ((c & 0xFFFFFF) & 0xFF) << 16
             | c & 0xFF000000; }

    public final void onConnect(Wire p) {
        // A wire within 2 of the prism's angle spawns output rotated left, and one 178 to 182 away
        // spawns output rotated right; any other angle connects nothing.
        if (Math.abs(GameConstants.ANGLES[rotation] - p.angle) < 2) {
            reverseShift = false;
            link = p;
            Wire.spawn(board, this,
                rotateChannelsLeft(p.color), p.direction); }
        if (Math.abs(GameConstants.ANGLES[rotation] - p.angle) > 178
         && Math.abs(GameConstants.ANGLES[rotation] - p.angle) < 182) {
            reverseShift = true;
            link = p;
            Wire.spawn(board, this,
                rotateChannelsRight(p.color), p.direction); } } }
