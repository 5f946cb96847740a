/*
 * Shows two load-error messages back to back on a real activity, then advances the main looper's
 * clock and reads every text under the content view. After 100 ms only the second message may be
 * on screen, and after five more seconds neither may be.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The in-screen message of a failed load: calls close together show only the last, which then goes away. */
@RunWith(RobolectricTestRunner.class)
public class ToastHelperTest {

    @Test
    public void messagesWithin80MsShowOnlyTheLastOneForAWhile() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        ToastHelper.showActivityToast(activity, R.string.err_scan);
        ToastHelper.showActivityToast(activity, R.string.err_msg_load_file);
        // Advances the looper clock 100 ms, past the 80 ms that the test name allows between
        // calls, so posted work that is due by then has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String screen = ViewerTestSupport.allTexts(content);
        assertTrue(screen, screen.contains(activity.getString(R.string.err_msg_load_file)));
        assertFalse(screen, screen.contains(activity.getString(R.string.err_scan)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screen = ViewerTestSupport.allTexts(content);
        assertFalse(screen, screen.contains(activity.getString(R.string.err_msg_load_file)));
    }
}
