/*
 * Checks that the UDF opener hands a media-store document with a .UDF name on to ViewUdfActivity
 * with its URI and type, and refuses any other URI with the load-file error toast.
 */
package net.telrario.officereader.ui.activities;

import android.content.Intent;
import android.net.Uri;

import net.telrario.officereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UdfMediaStoreOpenActivityTest {
    /** The media store's rows: file 3 is a UDF document, file 4 a picture. */
    public static class Media extends ViewerTestSupport.NamedMedia {
        /**
         * The row's name comes from the URI's last segment: "3" gives Deed.UDF, and any other id
         * gives photo.jpg.
         */
        @Override protected String name(Uri uri) { return uri.getLastPathSegment().equals("3") ? "Deed.UDF" : "photo.jpg"; }
    }

    static Intent open(String uri) throws Exception {
        return ViewerTestSupport.handedOn(UdfMediaStoreOpenActivity.class, Uri.parse(uri));
    }

    @Test
    public void handsAUdfFileToItsViewerAndRefusesOthers() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        Intent viewer = open("content://media/external_primary/file/3");
        assertEquals(ViewUdfActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Uri.parse("content://media/external_primary/file/3"), viewer.getData());
        assertEquals("application/x-udf", viewer.getType());

        String refused = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.err_msg_load_file);
        // Each is refused for its own reason: file 4 is a picture, images/media/3 lies under
        // images rather than file, and other is not the media authority.
        for (String other : new String[] {"content://media/external/file/4", "content://media/external/images/media/3",
                "content://other/external/file/3"}) {
            // Cleared for each case so the toast checked is this URI's own.
            ShadowToast.reset();
            assertNull(other, open(other));
            assertEquals(other, refused, ShadowToast.getTextOfLatestToast());
        }
    }

}
