/*
 * Clears a collection or map on a best-effort basis: a null argument is a no-op, and any failure
 * during clear is logged rather than propagated.
 */
package net.telrario.office.util;

import java.util.Collection;
import java.util.Map;

import unnamed.ErrorLogger;

/**
 * Clears collections and maps, logging failures instead of throwing them.
 */
public class ClearUtils {
    public static void clearCollection(Collection<?> values) {
        if (values == null) {
            return;
        }
        try {
            values.clear();
        } catch (Throwable error) {
            ErrorLogger.log(error);
        }
    }

    public static void clearMap(Map<?, ?> values) {
        if (values == null) {
            return;
        }
        try {
            values.clear();
        } catch (Throwable error) {
            ErrorLogger.log(error);
        }
    }
}
