/*
 * Returns the systemOverlays inset type mask from WindowInsets.Type, or 0 below API 34 or when
 * reflection finds no static int method of that name. The check runs at most once, under a class
 * lock with a second test inside. Its result is cached in a volatile field that later calls read
 * without locking.
 */
package net.telrario.officereader.ui.compat;

import android.os.Build;
import android.view.WindowInsets;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class SystemOverlayInsetsCompat {

    private static final int UNKNOWN = 0;
    private static final int AVAILABLE = 1;
    private static final int MISSING = 2;

    /**
     * Moves once from UNKNOWN to AVAILABLE or MISSING, then never changes.
     */
    private static volatile int methodState = UNKNOWN;

    private SystemOverlayInsetsCompat() {
    }

    public static int systemOverlays() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return 0;
        }
        if (methodState == UNKNOWN) {
            synchronized (SystemOverlayInsetsCompat.class) {
                if (methodState == UNKNOWN) {
                    methodState = Api34Impl.isSystemOverlaysAvailable()
                            ? AVAILABLE
                            : MISSING;
                }
            }
        }
        return methodState == MISSING ? 0 : Api34Impl.systemOverlays();
    }

    /**
     * Holds the direct API 34 calls, which are reached only after the SDK check.
     */
    static final class Api34Impl {
        private Api34Impl() {
        }

        public static boolean isSystemOverlaysAvailable() {
            try {
                // When the platform class lacks the method, it is reported as missing instead of
                // letting the exception escape.
                Method method = WindowInsets.Type.class.getMethod("systemOverlays");
                return method.getReturnType() == Integer.TYPE
                        && Modifier.isStatic(method.getModifiers());
            } catch (NoSuchMethodException unavailable) {
                return false;
            }
        }

        public static int systemOverlays() {
            return WindowInsets.Type.systemOverlays();
        }
    }
}
