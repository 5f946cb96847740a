package unnamed;

import android.content.Context;
import android.content.Intent;

// The launch intent of an installed app, or null when it is not installed.
public final class PackageIntents {
    public static Intent create(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
