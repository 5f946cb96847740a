/*
 * Checks FavoritesService's set of starred paths: adding, deleting, and relinking an entry from
 * one path to another. Each test first deletes every indexed path so that entries left by other
 * tests don't count.
 */
package net.telrario.officereader.services;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoritesServiceTest {
    final FavoritesService favorites = new FavoritesService();

    @Before
    public void empty() {
        for (String path : favorites.getIndexedPaths()) favorites.delete(path);
    }

    @Test
    public void starringTwiceKeepsOneEntryAndDeleteSaysWhetherItWasThere() {
        favorites.addItem("/d/a.docx");
        favorites.addItem("/d/a.docx");
        // An empty path is not stored, so the count stays at one.
        favorites.addItem("");
        assertEquals(1, favorites.getCount());
        assertTrue(favorites.isFavoriteFile("/d/a.docx"));
        assertFalse(favorites.isFavoriteFile(""));
        // delete reports true only when the path was present, so the second call gives false.
        assertTrue(favorites.delete("/d/a.docx"));
        assertFalse(favorites.delete("/d/a.docx"));
    }

    @Test
    public void relinkMovesTheStarAndKeepsAnExistingOne() {
        favorites.addItem("/d/a.docx");
        favorites.addItem("/d/c.docx");
        assertTrue(favorites.relinkDocument("/d/a.docx", "/d/b.docx"));
        // Relinking a path that isn't starred still returns true and stars nothing.
        assertTrue(favorites.relinkDocument("/d/none.docx", "/d/x.docx"));
        // A blank target is refused, and b.docx stays starred.
        assertFalse(favorites.relinkDocument("/d/b.docx", " "));
        assertEquals(List.of("/d/b.docx", "/d/c.docx"), favorites.getIndexedPaths().stream().sorted().toList());
        long starred = favorites.getItem("/d/c.docx").openTimestamp;
        // Relinking onto a path that is already starred leaves a single entry, and that entry
        // keeps its own timestamp.
        assertTrue(favorites.relinkDocument("/d/b.docx", "/d/c.docx"));
        assertEquals(List.of("/d/c.docx"), favorites.getIndexedPaths());
        assertEquals(starred, favorites.getItem("/d/c.docx").openTimestamp);
    }
}
