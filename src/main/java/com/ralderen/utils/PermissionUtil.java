package com.ralderen.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

// Runtime permission checks.
public class PermissionUtil {

    /** True when any of the permissions is not granted yet. */
    public static boolean isPermissionNeeded(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return true;
        }
        return false;
    }

    /** True when any result is a denial; an empty result (the request was cancelled) counts as denied. */
    public static boolean hasDenied(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) return true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return true;
        }
        return false;
    }
}
