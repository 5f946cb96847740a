/*
 * Locks an activity to the orientation it is shown in, combining the configuration's landscape or
 * portrait with the display rotation to choose the normal or reversed variant. Unlocking sets the
 * orientation back to unspecified. Both first unwrap the context to its activity and do nothing
 * when none is found; lockOrientation and unlockOrientation only forward.
 */
package com.ralderen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

// Holds an activity in its current orientation while a dialog or task runs, and lets it go again.
public class OrientationUtil {

    public static void lock(Context context) {
        Activity activity = findActivity(context);
        if (activity == null) return;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // A rotation of 180 or 270 degrees picks the reverse variant, so a landscape screen at
        // ROTATION_270 is locked to reverse landscape.
        boolean reversed = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        if (landscape) {
            activity.setRequestedOrientation(reversed ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(reversed ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void unlock(Context context) {
        unlockActivity(findActivity(context));
    }

    public static void unlockActivity(Activity activity) {
        if (activity != null) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public static void lockOrientation(Context context) {
        lock(context);
    }

    public static void unlockOrientation(Context context) {
        unlock(context);
    }

    static Activity findActivity(Context context) {
        // Follows getBaseContext until an Activity turns up; reaching a context that is not a
        // wrapper ends with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
