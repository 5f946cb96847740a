/*
 * Builds a NestedScrollWebView whose postVisualStateCallback only records its arguments, then runs
 * a kind-4 ViewUpdateTask with request id 42. It checks that this id and the very same callback
 * object reached the view.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.webkit.WebView;

import net.telrario.common.views.NestedScrollWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Kind 4 hands its id and callback to the web view's postVisualStateCallback. */
@RunWith(RobolectricTestRunner.class)
public class ViewUpdateTaskTest {
    @Test
    public void kindFourPostsTheVisualStateCallback() {
        final Object[] posted = new Object[2];
        // The override replaces the web view's own posting, so nothing is queued and the arguments
        // stay in posted for the asserts below.
        NestedScrollWebView view = new NestedScrollWebView(RuntimeEnvironment.getApplication()) {
            @Override
            public void postVisualStateCallback(long requestId, WebView.VisualStateCallback callback) {
                posted[0] = requestId;
                posted[1] = callback;
            }
        };
        ScrollStateCallback callback = new ScrollStateCallback(null, 1L, 2L, 3L, 0, view, false, 0d, false, 0d);
        new ViewUpdateTask((byte) 4, 42L, view, callback).run();
        assertEquals(42L, posted[0]);
        assertSame(callback, posted[1]);
    }
}
