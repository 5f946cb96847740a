/*
 * Runs the home screen with the all-files-access app op refused and follows the access dialog that
 * appears. Its settings button asks the system settings screen for this app's access. Once the op
 * is allowed, a pause and resume clears the dialog and finishes startup. Closing the dialog
 * instead finishes the activity without it ever initializing.
 */
package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import net.telrario.officereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The all-files access path of the base activity, as the home screen takes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class BaseActivityTest {

    /**
     * Sets the MANAGE_EXTERNAL_STORAGE app op for this app's uid and package in the shadow
     * AppOpsManager, which is how the tests switch access off and on.
     */
    private static void allFilesAccess(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Adds an external storage dir, refuses access with MODE_ERRORED and launches the home screen
     * as the launcher would, running queued main-thread work before returning the controller so
     * tests can drive later lifecycle steps.
     */
    private static ActivityController<MainActivity> startWithoutAccess() throws Exception {
        ShadowEnvironment.addExternalDir("emulated");
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        ViewerTestSupport.idle();
        return controller;
    }

    @Test
    public void withoutAccessTheHomeWaitsUntilAccessIsGrantedInSettings() throws Exception {
        ActivityController<MainActivity> controller = startWithoutAccess();
        MainActivity activity = controller.get();
        // The dialog is up and startup has stopped short of initializing.
        assertTrue(activity.permissionAllDialog.isShowing());
        assertFalse(activity.initialized);

        activity.permissionAllDialog.findViewById(R.id.storage_access_settings).performClick();
        ViewerTestSupport.idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());

        // Access is granted first, then a pause and resume lets the activity check it again;
        // afterwards the dialog field is null and startup has run.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        controller.pause().resume();
        ViewerTestSupport.idle();
        assertNull(activity.permissionAllDialog);
        assertTrue(activity.initialized);
    }

    @Test
    public void closingTheAccessDialogClosesTheScreen() throws Exception {
        MainActivity activity = startWithoutAccess().get();
        // Closing instead finishes the screen with startup never run.
        activity.permissionAllDialog.findViewById(R.id.storage_access_close).performClick();
        ViewerTestSupport.idle();
        assertTrue(activity.isFinishing());
        assertFalse(activity.initialized);
    }
}
