/*
 * Checks the order in which TilePlanner visits the cells of a grid, the first argument being rows
 * and the second columns, and that each grid's order is cached, with eight grids kept and the
 * least recently used one dropped.
 */
package com.github.barteksc.pdfviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TilePlannerTest {
    @Test
    public void tilesLoadFromTheCentreOutwardWithTiesInRowOrder() {
        TilePlanner planner = new TilePlanner();
        // In a 3 by 3 grid the centre cell 4 comes first, then its edge neighbours 1, 3, 5 and 7,
        // then the corners in row order.
        assertArrayEquals(new int[]{4, 1, 3, 5, 7, 0, 2, 6, 8}, planner.order(3, 3));
        // With four columns, cells 1 and 2 are equally close to the centre; the tie goes to the
        // lower index.
        assertArrayEquals(new int[]{1, 2, 0, 3}, planner.order(1, 4));
        assertEquals(0, planner.order(0, 5).length);
    }

    @Test
    public void theLeastRecentlyUsedGridIsDroppedAfterEight() {
        TilePlanner planner = new TilePlanner();
        int[] one = planner.order(1, 1);
        int[] two = planner.order(1, 2);
        for (int cols = 3; cols <= 8; cols++) planner.order(1, cols);
        assertSame(one, planner.order(1, 1));
        // order(1, 1) was asked for again just above, so it is the most recent grid; this ninth
        // grid evicts 1 by 2, now the least recently used.
        planner.order(1, 9);
        assertNotSame(two, planner.order(1, 2));
        assertSame(one, planner.order(1, 1));
    }
}
