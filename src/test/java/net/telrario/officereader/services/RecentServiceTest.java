/*
 * Checks RecentService's list of opened files: ordering by open time, the item limit, dropping
 * month-old entries, repeated opens, relinking and deleting. Each test first deletes every indexed
 * path so that entries from other tests don't leak in.
 */
package net.telrario.officereader.services;

import java.util.ArrayList;
import java.util.List;

import net.telrario.officereader.model.RecentItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecentServiceTest {
    final RecentService recent = new RecentService();
    /**
     * One reference time per test; entries are dated relative to it so their order is fixed.
     */
    final long now = System.currentTimeMillis();

    @Before
    public void empty() {
        for (String path : recent.getIndexedPaths()) recent.deleteItem(path);
    }

    static List<String> paths(List<RecentItem> items) {
        List<String> out = new ArrayList<>();
        for (RecentItem item : items) out.add(item.fileFullPath);
        return out;
    }

    @Test
    public void listsNewestFirstUpToTheLimitAndDropsMonthOldEntries() {
        recent.addItem(RecentItem.newInstance("/d/a.pdf", null, null, now - 3000));
        recent.addItem(RecentItem.newInstance("/d/b.pdf", null, null, now - 1000));
        recent.addItem(RecentItem.newInstance("/d/c.pdf", null, null, now - 2000));
        // 31 days back is 31*24*3600*1000 ms; the long first factor keeps the product from
        // overflowing int.
        recent.addItem(RecentItem.newInstance("/d/old.pdf", null, null, now - 31L * 24 * 3600 * 1000));
        // Newest comes first: b (1 s old), c (2 s), a (3 s). A limit of 2 cuts off a.
        assertEquals(List.of("/d/b.pdf", "/d/c.pdf"), paths(recent.getItems(2)));
        assertEquals(List.of("/d/b.pdf", "/d/c.pdf", "/d/a.pdf"), paths(recent.getItems(10)));
        // A negative limit gives an empty list.
        assertTrue(recent.getItems(-1).isEmpty());
        // The month-old entry is gone from the index, not just left out of the listing.
        assertFalse(recent.getIndexedPaths().contains("/d/old.pdf"));
    }

    @Test
    public void reopeningKeepsOneEntryWithItsSourceUri() {
        recent.addItem(RecentItem.newInstance("/d/a.pdf", "content://media/external/file/9", "application/pdf", now - 5000));
        // Reopening by path refreshes the open time but keeps the content uri and mime type saved
        // with the first entry.
        recent.addItem("/d/a.pdf");
        // An empty path adds nothing.
        recent.addItem("");
        assertEquals(List.of("/d/a.pdf"), recent.getIndexedPaths());
        RecentItem item = recent.getItem("/d/a.pdf");
        assertEquals("content://media/external/file/9", item.dataString);
        assertEquals("application/pdf", item.dataType);
        assertTrue(item.openTimestamp >= now);
    }

    @Test
    public void relinkMovesTheEntryAndDeleteForgetsIt() {
        recent.addItem(RecentItem.newInstance("/d/a.pdf", null, null, now - 5000));
        // Relinking an unknown path yields null.
        assertNull(recent.relinkItem("/d/none.pdf", "/d/x.pdf"));
        assertEquals("/d/b.pdf", recent.relinkItem("/d/a.pdf", "/d/b.pdf").fileFullPath);
        assertEquals(List.of("/d/b.pdf"), recent.getIndexedPaths());
        // The moved entry keeps its original open time.
        assertEquals(now - 5000, recent.getItem("/d/b.pdf").openTimestamp);
        // After the relink the old path is no longer present, so deleting it reports false.
        assertFalse(recent.deleteItem("/d/a.pdf"));
        assertTrue(recent.deleteItem("/d/b.pdf"));
        assertTrue(recent.getIndexedPaths().isEmpty());
    }
}
