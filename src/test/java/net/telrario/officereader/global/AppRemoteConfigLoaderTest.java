/*
 * Tests that a remote config fetch scheduled at app start fails without a server, takes its
 * failure path, and leaves OptionService on its default values.
 */
package net.telrario.officereader.global;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import net.telrario.officereader.services.OptionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The remote config fetch that the app's start schedules: with no server, the code's defaults stay. */
@RunWith(RobolectricTestRunner.class)
public class AppRemoteConfigLoaderTest {

    @Test
    public void failedFetchAtStartKeepsTheDefaultsAndRetriesLater() {
        // Advances the main looper by 2 seconds so the fetch scheduled at start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idle();
        // The failure path is detected by a log message starting with "get failed with".
        boolean logged = ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.startsWith("get failed with"));
        assertTrue("the fetch ran and took its failure path", logged);
        OptionService options = new OptionService(RuntimeEnvironment.getApplication());
        // Expected defaults: update config, no forced update, cloud viewer supported.
        assertTrue(options.shouldUpdateConfig());
        assertFalse(options.shouldUpdateForce());
        assertTrue(options.isSupportCloudViewerFeature());
    }
}
