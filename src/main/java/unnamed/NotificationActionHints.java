/*
 * Resets two action hints on a notification action builder by calling their setters through
 * reflection with the value 0.
 */
package unnamed;

import android.app.Notification;

public abstract class NotificationActionHints {

    public static void clearStyleHint(final Notification.Action.Builder builder) {
        // setStyleHint and setEmphasisHint came after API 35: through reflection, absent ones do nothing
        try { Notification.Action.Builder.class.getMethod("setStyleHint", int.class).invoke(builder, 0); } catch (ReflectiveOperationException e) { }
    }

    public static void clearEmphasisHint(final Notification.Action.Builder builder) {
        // A null builder makes invoke throw NullPointerException, which the catch does not cover.
        try { Notification.Action.Builder.class.getMethod("setEmphasisHint", int.class).invoke(builder, 0); } catch (ReflectiveOperationException e) { }
    }
}
