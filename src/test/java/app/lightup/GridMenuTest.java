package app.lightup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Menu pages: a list of entries (bit 30 hides one), and the pages they lead to. */
public class GridMenuTest {
    private static final int HIDDEN = 1 << 30;

    @Test
    public void navigationSkipsHiddenEntriesWrapsAndReturnsToThePageItCameFrom() {
        GridMenu menu = new GridMenu();
        GridMenu.links = new int[3][5];
        // The hidden entry is column 1, so moving down from column 0 must land on column 2.
        GridMenu.cellFlags = new int[][] { { 30, HIDDEN, 39, 8 }, { 24, 31 }, { 25, 26 } };
        // Only entry 2 of page 0 leads to page 2, the page entered below.
        GridMenu.targetIds = new int[][] { { 1, 1, 2, 8 }, { 9, 9 }, { 9, 9 } };
        GridMenu.selectedIndex = 0;
        GridMenu.selectedColumn = 0;
        // The arguments are the action (3 down, 4 up, 2 into, 1 back), the page and the current
        // column.
        menu.navigate(3, 0, 0); // down past the hidden entry
        assertEquals(2, GridMenu.selectedColumn);
        // The column is passed in each time: first 2, then 3, the last.
        menu.navigate(3, 0, 2);
        menu.navigate(3, 0, 3); // down from the last wraps to the first
        assertEquals(0, GridMenu.selectedColumn);
        menu.navigate(4, 0, 0); // up from the first wraps to the last
        assertEquals(3, GridMenu.selectedColumn);
        menu.navigate(4, 0, 3);
        menu.navigate(2, 0, 2); // into page 2
        assertEquals(2, GridMenu.selectedIndex);
        menu.navigate(1, 2, 0); // back: page 0 at the entry it came from
        assertEquals(0, GridMenu.selectedIndex);
        assertEquals(2, GridMenu.selectedColumn);
    }
}
