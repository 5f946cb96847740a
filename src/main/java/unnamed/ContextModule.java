package unnamed;

import android.content.Context;

// Hands the application context to the update manager that is built from it.
public final class ContextModule {
    public final Context context;
    public final byte kind;

    public ContextModule(Context context, byte kind) {
        this.context = context;
        this.kind = kind;
    }
}
