/*
 * Checks WindowInsetsControllerCompat against the window of a Robolectric activity. The
 * light-status and light-navigation queries each read only their own system UI flag on the decor
 * view. Each setter sets or clears only its own flag and leaves the other bar's flag as it was.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Light status and navigation bars, each through its own flag of the decor view. */
@RunWith(RobolectricTestRunner.class)
public class WindowInsetsControllerCompatTest {
    private static Window window() {
        return Robolectric.buildActivity(Activity.class).setup().get().getWindow();
    }

    @Test
    public void eachQueryReadsItsOwnBar() {
        Window window = window();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, new TaggedHolder(window.getDecorView()));
        assertTrue(controller.isLightStatusBars());
        assertFalse(controller.isLightNavigationBars());
    }

    @Test
    public void eachSetterChangesItsOwnBar() {
        Window window = window();
        View decorView = window.getDecorView();
        // Starting from 0 lets each later assert compare the exact value rather than test a single
        // bit.
        decorView.setSystemUiVisibility(0);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, new TaggedHolder(decorView));
        controller.setLightStatusBars(true);
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decorView.getSystemUiVisibility());
        controller.setLightNavigationBars(true);
        controller.setLightStatusBars(false);
        // Turning status on, then navigation on, then status off leaves only the navigation flag,
        // so clearing one bar keeps the other bar's bit.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, decorView.getSystemUiVisibility());
    }
}
