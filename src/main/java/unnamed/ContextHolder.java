package unnamed;

import android.content.Context;

/** Keeps the application context for services that outlive a screen (billing, speech). */
public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
