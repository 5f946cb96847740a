/*
 * Tests CloudRewardedAd.offer on a plain ComponentActivity. Each offer calls back once with true
 * or false, and results collects those calls in order. The first offer shows the ad dialog and its
 * close button is clicked, which must give true. The second offer is cut short by pausing the
 * activity, which must give false without any click.
 */
package net.telrario.officereader.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The cloud viewer's rewarded offers: the preloaded ad is shown, and only watching it to its close earns the reward. */
@RunWith(RobolectricTestRunner.class)
public class CloudRewardedAdTest {

    @Test
    public void anAdWatchedToItsCloseEarnsTheRewardAndAPausedOfferEndsUnrewarded() {
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class).setup();
        List<Boolean> results = new ArrayList<>();
        // Each callback result is added to the list, so the list's order matches the order of the
        // outcomes.
        CloudRewardedAd.offer(controller.get(), false, results::add);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The blank ad's page holds its Close button.
        ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one callback, with true, after the close click.
        assertEquals(List.of(true), results);

        CloudRewardedAd.offer(controller.get(), false, results::add);
        // Pausing the activity while the offer is pending must end it with false.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false), results);
    }
}
