/*
 * Follows a document from the RTF viewer's Open in cloud viewer item into ViewCloudFilesActivity,
 * and checks that once its work settles the cloud screen shows the open-failed message and is
 * finishing. Before the hand-off the test records a fresh ad timestamp and gives the active
 * network internet capability.
 */
package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import net.telrario.officereader.R;
import net.telrario.officereader.services.OptionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;

/** Open in the cloud viewer: cloud storage refuses the upload, so the screen shows its own error and closes. */
@RunWith(RobolectricTestRunner.class)
public class ViewCloudFilesActivityTest {

    @Test
    public void refusedUploadShowsTheOpenErrorAndCloses() throws Exception {
        // An ad was just shown, so the cloud viewer needs no unlock.
        new OptionService(RuntimeEnvironment.getApplication()).setAdTimestamp(System.currentTimeMillis());
        // The host's network has no internet capability until one is given.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Attaches the capability to whichever network the manager reports as active, so a query
        // of the active network's capabilities finds internet.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        File file = ViewerTestSupport.write("letter.rtf", "{\\rtf1\\ansi\\pard Body text.\\par}");
        ViewRtfActivity viewer = ViewerTestSupport.open(ViewRtfActivity.class, file, "application/rtf");
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.menu_open_in_cloud_viewer));
        // The menu item's intent is only captured, not started; the cloud activity is built from
        // it below.
        Intent cloud = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ViewCloudFilesActivity.class.getName(), cloud.getComponent().getClassName());

        ViewCloudFilesActivity activity = Robolectric.buildActivity(ViewCloudFilesActivity.class, cloud).setup().get();
        // Runs the queued work so the refused upload's error reaches the screen before the screen
        // is read.
        ViewerTestSupport.idle();
        // Reads every text under the content root, so the message counts wherever in the layout it
        // appears.
        String screen = ViewerTestSupport.allTexts(activity.findViewById(android.R.id.content));
        assertTrue(screen, screen.contains(activity.getString(R.string.err_msg_open_failed)));
        assertTrue(activity.isFinishing());
    }
}
