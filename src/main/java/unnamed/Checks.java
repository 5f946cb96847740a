package unnamed;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;

import java.util.Map;
import java.util.WeakHashMap;

/** Argument and state preconditions, and the screen-rotation lock of an activity. */
public final class Checks {
    /** Per activity: dialogs showing, and the orientation to restore when the last one closes. */
    private static final Map<Activity, int[]> dialogSessions = new WeakHashMap<>();

    private Checks() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static <T> T checkPresent(T value, String message) {
        return checkNotNull(value, message);
    }

    public static <T> T notNull(T value) {
        return checkNotNull(value, "Argument must not be null");
    }

    public static <T> T notNull(T value, String name) {
        return checkNotNull(value, name + " must not be null");
    }

    public static String checkNotEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return value;
    }

    public static String requireValue(String value) {
        return checkNotNull(value, "value");
    }

    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void require(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void warn(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    /** Throws when the current thread has been interrupted, so a long read stops early. */
    public static void checkInterrupted() {
        if (Thread.currentThread().isInterrupted()) {
            throw new java.util.concurrent.CancellationException("interrupted");
        }
    }

    /** Keeps the screen in its current orientation. */
    public static void lockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** A dialog is about to show: the screen keeps its orientation until the last one ends. */
    public static void beginDialogShow(Activity activity) {
        int[] session = dialogSessions.get(activity);
        if (session == null) {
            dialogSessions.put(activity, new int[]{1, activity.getRequestedOrientation()});
            lockOrientation(activity);
        } else {
            session[0]++;
        }
    }

    public static void endDialogShow(Activity activity) {
        int[] session = dialogSessions.get(activity);
        if (session != null && --session[0] <= 0) {
            dialogSessions.remove(activity);
            activity.setRequestedOrientation(session[1]);
        }
    }
}
