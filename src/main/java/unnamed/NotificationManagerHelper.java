/* The app's notification manager, through AndroidX (answers whether notifications are enabled on older APIs too). */
package unnamed;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public final class NotificationManagerHelper {
    public final NotificationManagerCompat manager;

    public NotificationManagerHelper(Context context) {
        this.manager = NotificationManagerCompat.from(context);
    }
}
