/*
 * Keeps a lattice of nodes and draws it as horizontal and vertical lines. The lattice has three
 * nodes per board cell plus one, and each node has a fixed-point offset, an accumulated force and
 * an active flag. applyForce pushes on the four nodes around a cell's centre. drawGrid collapses
 * runs between active nodes into one straight fill and draws every other segment bent by its node
 * offsets. Sizes are static, so each new instance resizes them for all instances, and
 * BoardScreen.gridCols and gridRows must hold the board size before construction.
 */
package app.lightup;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class ClothGrid implements GameConstants {
    public int scale;

    public int targetX;
    public int targetY;

    /**
     * Offsets are in 10-bit fixed point, shifted down by 10 to get pixels, and indexed [row][col].
     */
    int[][] posX; int[][] posY;
    int[][] forceX; int[][] forceY;
    boolean[][] active;
    public static int rows; static int cols;
    static int cellWidth; public static int cellHeight;
    static int cellSize; private static int spacing;
    static int halfWidth; static int halfHeight;
    static int stiffness;
    int frame;

    public ClothGrid() {
        Random rng = new Random(System.currentTimeMillis());
        frame = 0;
        cellSize = 3;
        spacing = 3;
        stiffness = 512;
        cols = BoardScreen.gridCols * spacing + 1;
        rows = BoardScreen.gridRows * spacing + 1;
        // Each 21-pixel board cell is split into spacing parts, so 21/3 gives 7 pixels between
        // nodes.
        cellWidth = 21 / spacing; cellHeight = 21 / spacing;
        // Half a node gap in 10-bit fixed point: 7<<10 is 7168, halved to 3584.
        halfWidth = cellWidth << 10 >> 1;
        halfHeight = cellHeight << 10 >> 1;
        allocateGrid(); }

    private void allocateGrid() {
        posX = new int[rows][]; posY = new int[rows][];
        forceX = new int[rows][]; forceY = new int[rows][];
        active = new boolean[rows][];
        for (int row = 0; row < rows; row++) {
            posX[row] = new int[cols]; posY[row] = new int[cols];
            forceX[row] = new int[cols]; forceY[row] = new int[cols];
            active[row] = new boolean[cols]; } }

    public final void applyForce(int col, int row, int force) {
        // Example: cell (2,1) maps to node (7,4), and the 2x2 block of nodes 7..8 by 4..5 gets
        // diagonal forces. With a positive force each corner is pushed toward the block's centre;
        // with a negative one, away from it.
        int nodeX = col * 3 + 1; int nodeY = row * 3 + 1;
        int negForce = -force;
        addForce(nodeX, nodeY, force, force);
        addForce(nodeX + 1, nodeY, negForce, force);
        addForce(nodeX, nodeY + 1, force, negForce);
        addForce(nodeX + 1, nodeY + 1, negForce, negForce); }
    void addForce(int x, int y, int fx, int fy) {
        if (x < 0 || y < 0 || x >= cols || y >= rows) return;
        // The bounds check silently skips nodes outside the lattice. A node that gets a force is
        // flagged inactive, so drawGrid draws its segments as bent lines.
        forceX[y][x] += fx; forceY[y][x] += fy; active[y][x] = false; }

    public final void drawGrid(Graphics g, boolean bright) {
        int y = -cellHeight;
        int cycle = 1;
        for (int row = 0; row < rows; row++) {
            int curX = 0; int prevX = 0; y += cellHeight;
            // cycle counts down from 1, so rows 0, 3, 6 and so on use the bright colour and are
            // drawn only when bright is true. The other rows are drawn only when it is false, so
            // both calls are needed to draw every line.
            if (--cycle == 0) {
                cycle = 3;
                if (!bright) continue;
                g.setColor(0x6600BB); }
            else {
                if (bright) continue;
                g.setColor(0x220066); }

            for (int col = 0; col < cols - 1; col++) {
                // A segment with both ends active is not drawn here; its width is added to curX so
                // that one fillRect later covers the whole straight run. On the last segment the
                // run is flushed even when both ends are active.
                if (active[row][col] && active[row][col + 1]) {
                    curX += cellWidth; if (col < cols - 2) continue; }
                else
                    g.drawLine(curX + (posX[row][col] >> 10),
                        y + (posY[row][col] >> 10),
                        curX + (posX[row][col + 1] >> 10) + cellWidth,
                        y + (posY[row][col + 1] >> 10));

                // Fills the pending straight run that ended before this segment, then starts the
                // next run just after it.
                if (prevX != curX)
                    g.fillRect(prevX, y, curX - prevX, 1);
                prevX = curX + cellWidth;
                curX = prevX; } }

        // The vertical pass mirrors the horizontal one, with columns 0, 3, 6 and so on in the
        // bright colour.
        int x = -cellWidth;
        cycle = 1;
        for (int col = 0; col < cols; col++) {
            int curY = 0; x += cellWidth;
            int prevY = 0;
            if (--cycle == 0) {
                cycle = 3;
                if (!bright) continue;
                g.setColor(0x6600BB); }
            else {
                if (bright) continue;
                g.setColor(0x220066); }

            for (int row = 0; row < rows - 1; row++) {
                if (active[row][col] && active[row + 1][col]) {
                    curY += cellHeight; if (row < rows - 2) continue; }
                else
                    g.drawLine(x + (posX[row][col] >> 10),
                        curY + (posY[row][col] >> 10),
                        x + (posX[row + 1][col] >> 10),
                        curY + (posY[row + 1][col] >> 10) + cellHeight);

                if (prevY != curY)
                    g.fillRect(x, prevY, 1, curY - prevY);
                prevY = curY + cellHeight;
                curY = prevY; } } }
}
