package net.telrario.officereader.ui.activities;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import net.telrario.officereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UdfMediaStoreOpenActivityTest {
    /** The media store's rows: file 3 is a UDF document, file 4 a picture. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getLastPathSegment().equals("3") ? "Deed.UDF" : "photo.jpg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static Intent open(String uri) throws Exception {
        Activity activity = Robolectric.buildActivity(UdfMediaStoreOpenActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            MainActivityTest.idle();
        }
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void handsAUdfFileToItsViewerAndRefusesOthers() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        Intent viewer = open("content://media/external_primary/file/3");
        assertEquals(ViewUdfActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Uri.parse("content://media/external_primary/file/3"), viewer.getData());
        assertEquals("application/x-udf", viewer.getType());

        String refused = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.err_msg_load_file);
        for (String other : new String[] {"content://media/external/file/4", "content://media/external/images/media/3",
                "content://other/external/file/3"}) {
            ShadowToast.reset();
            assertNull(other, open(other));
            assertEquals(other, refused, ShadowToast.getTextOfLatestToast());
        }
    }

}
