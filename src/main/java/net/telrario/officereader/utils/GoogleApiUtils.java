/*
 * Returns true only for a non-null context whose availability check returns 0; exceptions are
 * logged and give false.
 */
package net.telrario.officereader.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import unnamed.ErrorLogger;

public class GoogleApiUtils {

    public static boolean isApiAvailable(Context context) {
        try {
            return null != context && GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context)
                    == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return false;
    }
}
