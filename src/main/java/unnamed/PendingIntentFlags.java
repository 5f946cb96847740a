package unnamed;

import android.app.PendingIntent;
import android.os.Build;

/** Shared {@link PendingIntent} flag policy. */
public abstract class PendingIntentFlags {

    /** {@code FLAG_MUTABLE} on API 31+, {@code 0} below, where the flag does not exist. */
    public static final int MUTABLE_FLAG =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
}
