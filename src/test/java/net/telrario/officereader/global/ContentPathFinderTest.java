/*
 * Checks ContentPathFinder.getFilePath, which turns a document uri into a pair of source and local
 * path, and isCachedFile, which tells whether a path lies in the app's copy folder. Robolectric's
 * shadow content resolver supplies the bytes behind a content uri, so each content test registers
 * a stream before asking for the path.
 */
package net.telrario.officereader.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/** How a document uri becomes a local file: content is copied into the cache, a file is read in place. */
@RunWith(RobolectricTestRunner.class)
public class ContentPathFinderTest {
    /**
     * Robolectric's application context; its cache directory holds the folder named by
     * ContentPathUtils.FALLBACK_COPY_FOLDER, where copies land.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void contentUriIsCopiedIntoTheCacheUnderItsName() throws Exception {
        Uri uri = Uri.parse("content://docs.test/item/report.txt");
        // The resolver hands out this stream when the uri is opened; without it the copy would
        // have nothing to read.
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("hello".getBytes()));
        Pair<String, String> pair = ContentPathFinder.getFilePath(context, uri);
        assertEquals(uri.toString(), pair.first);
        File copy = new File(pair.second);
        // The copy is named after the uri's last segment, report.txt, and is placed in the
        // fallback folder under the cache directory.
        assertEquals(new File(new File(context.getCacheDir(), ContentPathUtils.FALLBACK_COPY_FOLDER), "report.txt"), copy);
        assertEquals("hello", new String(Files.readAllBytes(copy.toPath())));
        assertTrue(ContentPathFinder.isCachedFile(context, copy.getPath()));
    }

    @Test
    public void fileUriIsReadInPlaceAndOtherSchemesAreRefused() {
        // For a file uri both halves of the pair are the uri's path, so nothing is copied and
        // isCachedFile is false.
        Pair<String, String> pair = ContentPathFinder.getFilePath(context, Uri.parse("file:///sdcard/a.pdf"));
        assertEquals("/sdcard/a.pdf", pair.first);
        assertEquals("/sdcard/a.pdf", pair.second);
        assertFalse(ContentPathFinder.isCachedFile(context, pair.second));
        // A scheme other than content or file gives null rather than a pair.
        assertNull(ContentPathFinder.getFilePath(context, Uri.parse("https://example.org/a.pdf")));
    }

    @Test
    public void failedCopyGivesNullAndLeavesNoFile() {
        Uri uri = Uri.parse("content://docs.test/item/broken.docx");
        InputStream failing = new InputStream() {
            int sent;

            @Override
            public int read() throws IOException {
                // Yields ten 'x' bytes and then throws, so the copy breaks partway, after some
                // data may already have been written.
                if (sent++ < 10) return 'x';
                throw new IOException("provider went away");
            }
        };
        shadowOf(context.getContentResolver()).registerInputStream(uri, failing);
        assertNull(ContentPathFinder.getFilePath(context, uri));
        // A half-written copy must not be left under the name the uri would give it.
        assertFalse(new File(new File(context.getCacheDir(), ContentPathUtils.FALLBACK_COPY_FOLDER), "broken.docx").exists());
    }
}
