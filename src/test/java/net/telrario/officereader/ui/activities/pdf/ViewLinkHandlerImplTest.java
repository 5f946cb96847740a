/*
 * Checks which intent a tapped PDF link starts. tap() gives a fresh ViewLinkHandlerImpl, on a
 * plain activity, a link that carries only a URI, and returns the next started activity, or null
 * when none was started. A mailto URI and a bare mail address both open the address as a mailto
 * URI, the bare one through ACTION_SENDTO. A javascript URI and an empty string start nothing.
 */
package net.telrario.officereader.ui.activities.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;

import com.shockwave.pdfium.PdfDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import unnamed.LinkTapEvent;

@RunWith(RobolectricTestRunner.class)
public class ViewLinkHandlerImplTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * The link's rectangle is empty and only the URI is set, so the URI alone decides the outcome.
     */
    private Intent tap(String uri) {
        new ViewLinkHandlerImpl(activity, null).handleLinkEvent(new LinkTapEvent(new PdfDocument.Link(new RectF(), null, uri)));
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mailAddressesWriteAMailAndOtherNonWebLinksDoNothing() {
        assertEquals("mailto:ann@example.org", String.valueOf(tap("mailto:ann@example.org").getData()));
        Intent bare = tap("ann@example.org");
        assertEquals(Intent.ACTION_SENDTO, bare.getAction());
        assertEquals("mailto:ann@example.org", String.valueOf(bare.getData()));
        assertNull(tap("javascript:alert(1)"));
        assertNull(tap(""));
    }
}
