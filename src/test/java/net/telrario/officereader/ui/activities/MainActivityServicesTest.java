package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import net.telrario.officereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The home screen's scan button and back press, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MainActivityServicesTest {

    @Test
    public void scanButtonReportsThatNoScannerIsAvailable() throws Exception {
        MainActivity activity = ViewerTestSupport.startHome();
        activity.viewBinding.fabScan.performClick();
        ViewerTestSupport.idle();
        assertEquals(activity.getString(R.string.err_scan), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backGoesHomeFirstThenAsksOnceBeforeClosing() throws Exception {
        MainActivity activity = ViewerTestSupport.startHome();
        activity.viewBinding.bottomNavigation.setSelectedItemId(R.id.menu_word);
        ViewerTestSupport.idle();
        activity.getOnBackPressedDispatcher().onBackPressed();
        ViewerTestSupport.idle();
        assertEquals(0, activity.selectedPosition);
        assertEquals(0, ShadowToast.shownToastCount());

        activity.getOnBackPressedDispatcher().onBackPressed();
        ViewerTestSupport.idle();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.msg_close_app),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
