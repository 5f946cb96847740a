package unnamed;

import android.app.Notification;

/**
 * Both helpers set the hint to 0 on the given builder.
 */
public abstract class NotificationActionHints {

    public static void clearStyleHint(final Notification.Action.Builder builder) {
        builder.setStyleHint(0);
    }

    public static void clearEmphasisHint(final Notification.Action.Builder builder) {
        builder.setEmphasisHint(0);
    }
}
