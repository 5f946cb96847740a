/*
 * Returns true only for a non-null context whose availability check returns 0; exceptions are
 * logged and give false.
 */
package net.telrario.officereader.utils;

import android.content.Context;

import unnamed.ErrorLogger;
import unnamed.s23;
import unnamed.t23;

public class GoogleApiUtils {

    public static boolean isApiAvailable(Context context) {
        try {
            return null != context && (s23.e.b(context, t23.a) == 0);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return false;
    }
}
