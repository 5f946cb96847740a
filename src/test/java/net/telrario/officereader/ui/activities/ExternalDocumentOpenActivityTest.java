/*
 * Hands content and file URIs to the open activity through a shared helper and checks which viewer
 * it starts. A content row named memo.docx goes to the Office viewer and a file URI for a .pdf
 * goes to the PDF viewer, both with the URI unchanged. A row whose name has an unknown extension
 * starts nothing.
 */
package net.telrario.officereader.ui.activities;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ExternalDocumentOpenActivityTest {
    /** The media store as another app hands its rows on: file 7 is a Word document, file 8 an unknown type. */
    public static class Media extends ViewerTestSupport.NamedMedia {
        /**
         * Only the last path segment decides the display name: 7 is memo.docx and every other id
         * is photo.xyz.
         */
        @Override protected String name(Uri uri) { return uri.getLastPathSegment().equals("7") ? "memo.docx" : "photo.xyz"; }
    }

    /**
     * Returns the intent the activity starts for the URI; the refused case shows it is null when
     * nothing starts.
     */
    static Intent open(Uri uri) throws Exception {
        return ViewerTestSupport.handedOn(ExternalDocumentOpenActivity.class, uri);
    }

    @Test
    public void handsTheDocumentToItsViewerOrRefusesAnUnknownType() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        Uri word = Uri.parse("content://media/external/file/7");
        Intent viewer = open(word);
        assertEquals(ViewOfficeActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(word, viewer.getData());
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());

        // Written with a PDF header into the app's files dir and handed on as a file URI.
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        viewer = open(Uri.fromFile(pdf));
        assertEquals(ViewPdfActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Uri.fromFile(pdf), viewer.getData());

        assertNull(open(Uri.parse("content://media/external/file/8")));
    }
}
