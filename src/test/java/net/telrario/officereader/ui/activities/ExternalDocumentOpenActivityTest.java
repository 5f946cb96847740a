package net.telrario.officereader.ui.activities;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExternalDocumentOpenActivityTest {
    /** The media store as another app hands its rows on: file 7 is a Word document, file 8 an unknown type. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getLastPathSegment().equals("7") ? "memo.docx" : "photo.xyz"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static Intent open(Uri uri) throws Exception {
        ActivityController<ExternalDocumentOpenActivity> controller = Robolectric.buildActivity(
                ExternalDocumentOpenActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        Activity activity = controller.get();
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            MainActivityTest.idle();
        }
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void handsTheDocumentToItsViewerOrRefusesAnUnknownType() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        Uri word = Uri.parse("content://media/external/file/7");
        Intent viewer = open(word);
        assertEquals(ViewOfficeActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(word, viewer.getData());
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());

        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        viewer = open(Uri.fromFile(pdf));
        assertEquals(ViewPdfActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Uri.fromFile(pdf), viewer.getData());

        assertNull(open(Uri.parse("content://media/external/file/8")));
    }
}
