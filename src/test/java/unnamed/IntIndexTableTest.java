package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The comic two-page layout: pages go in pairs, except the cover when it is set to stand alone and any wide page. */
public class IntIndexTableTest {
    @Test
    public void pagesPairUpExceptASingleCoverAndWidePages() {
        IntIndexTable coverAlone = new IntIndexTable(6, true, page -> page == 3);
        assertArrayEquals(new int[] {0, 1, 3, 4}, coverAlone.forward);
        assertArrayEquals(new int[] {0, 1, 1, 2, 3, 3}, coverAlone.reverse);

        IntIndexTable coverPaired = new IntIndexTable(5, false, page -> page == 3);
        assertArrayEquals(new int[] {0, 2, 3, 4}, coverPaired.forward);
        assertArrayEquals(new int[] {0, 0, 1, 2, 3}, coverPaired.reverse);
    }
}
