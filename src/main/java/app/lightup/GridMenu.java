/*
 * Handles keyboard navigation over a set of menus, each a row of items, kept in static tables that
 * all instances share. update passes the direction from readKeys to navigate. navigate moves the
 * column left or right, opens the menu an item targets, or goes back through stored return
 * positions. Subclasses supply buildMenus, readKeys and choose; here they do nothing.
 */
package app.lightup;

public class GridMenu extends Widget  {
    /**
     * When false, left and right stop at the row ends instead of wrapping.
     */
    private static boolean wrapAround = true;
    public static int selectedIndex;
    public static int selectedColumn;
    public static int focusState;
    /**
     * cellFlags[menu][item]: bit 30 marks an item that focus skips, and bit 31 an item that cannot
     * be chosen. links[menu][2] is the column selected on entry, and links[menu][4] is the packed
     * return position, row | column << 16.
     */
    public static int[][] cellFlags;
    public static int[][] links;
    public static int[][] targetIds;

    public int buildMenus() {
        return 0;
    }

    protected int readKeys() {
        return 0;
    }

    protected boolean choose(int menu, int index, int item) {
        return true;
    }

    public final void enter(GameCanvas c) {
        focusState = 2;
        buildMenus();
    }

    public final int update(int dt) {
        int dir;
        if ((dir = readKeys()) != 0) {
            navigate(dir, selectedIndex, selectedColumn);
        }
        return focusState;
    }

    /**
     * Number of items in a row without bit 30; 0 for a missing row.
     */
    private static int countFree(int row) {
        int count = 0;
        for (int i = 0; cellFlags[row] != null && i < cellFlags[row].length; i++) {
            if ((cellFlags[row][i] & 0x40000000) == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Directions: 1 back, 2 choose, 3 right, 4 left.
     */
    public final void navigate(int direction, int row, int col) {
        switch (direction) {
            case 1:
                // Going back on menu 0 activates its last item.
                if (row == 0) {
                    navigate(2, row, cellFlags[row].length - 1);
                    return;
                }
                // Unpacks the return position: 3 | 2 << 16 gives row 3, column 2. A parent with at
                // most one free item is passed over by going back again from it.
                int newRow = links[row][4] & 65535;
                int newCol = links[row][4] >> 16;
                if (countFree(newRow) > 1) {
                    selectedIndex = newRow;
                    selectedColumn = newCol;
                    return;
                } else {
                    row = newRow;
                    col = newCol;
                    direction = 1;
                    navigate(direction, row, col);
                    return;
                }
            case 2:
                // Choosing opens targetIds when it lies in 0 to 12, restores that menu's entry
                // column and records where to return; from row 10 the return is reset to 0. A menu
                // with a single free item is entered straight through, except menu 2.
                if ((cellFlags[row][col] & (-2147483648)) == 0) {
                    choose(row, col, cellFlags[row][col]);
                    if (targetIds[row][col] >= 0 && targetIds[row][col] < 13) {
                        selectedIndex = targetIds[row][col];
                        selectedColumn = links[selectedIndex][2];
                        if (row != 10) {
                            links[selectedIndex][4] = row | col << 16;
                        } else {
                            links[selectedIndex][4] = 0;
                        }
                        if (countFree(targetIds[row][col]) == 1 && selectedIndex != 2) {
                            navigate(2, selectedIndex, selectedColumn);
                            return;
                        }
                    }
                }
                return;
            case 3:
                if (col == cellFlags[selectedIndex].length - 1) {
                    if (!wrapAround) {
                        return;
                    }
                    col = 0;
                } else {
                    col++;
                }
                tryFocus(3, col);
                return;
            case 4:
                if (col == 0) {
                    if (!wrapAround) {
                        return;
                    }
                    col = cellFlags[selectedIndex].length - 1;
                } else {
                    col--;
                }
                tryFocus(4, col);
                return;
        }
        return;
    }

    /**
     * Skips bit-30 items by moving on in the same direction; the walk stops at the first item
     * without that bit.
     */
    private final void tryFocus(int direction, int col) {
        if ((cellFlags[selectedIndex][col] & 1073741824) == 0) {
            selectedColumn = col;
            return;
        }
        navigate(direction, selectedIndex, col);
    }
}
