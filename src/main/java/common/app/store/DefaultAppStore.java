/*
 * Builds a view intent for the store's own URI and starts it, falling back to the web URI when no
 * activity can handle the first. Subclasses change only the two package-private URI methods.
 */
package common.app.store;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

// Opens an app's page in the device's default app store, or on the store's web site without one.
public class DefaultAppStore {
    private static final DefaultAppStore INSTANCE = new DefaultAppStore();

    public static DefaultAppStore getInstance() {
        return INSTANCE;
    }

    String storeUri(String pkgName) {
        return "market://details?id=" + pkgName;
    }

    String webUri(String pkgName) {
        return "https://play.google.com/store/apps/details?id=" + pkgName;
    }

    public void openAppPage(Context context, String pkgName) {
        try {
            context.startActivity(viewIntent(storeUri(pkgName)));
        } catch (ActivityNotFoundException e) {
            // If no activity handles the web URI either, the ActivityNotFoundException from this
            // call goes to the caller.
            context.startActivity(viewIntent(webUri(pkgName)));
        }
    }

    private static Intent viewIntent(String uri) {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an activity,
        // such as the application context.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
