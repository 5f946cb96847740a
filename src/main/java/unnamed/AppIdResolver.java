package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Static helpers: channel creation by kind, app id lookup in resources
 * and lookup across two parallel arrays.
 */
public abstract class AppIdResolver
{
    public static Channel createChannel(ChannelKind type, Task task)
    {
        ExecutorFactory executor = ExecutorFactory.DEFAULT;
        // This switches on the ordinal, so reordering the ChannelKind constants changes which
        // channel each kind gets.
        switch (type.ordinal()) {

            case 0:
                return new ImmediateChannel(task);

            case 1:
                DeferredValue deferred = new DeferredValue();
                deferred.initializer = task;
                // Kinds 1 and 2 both receive the default executor with the task; kind 0 gets no
                // executor.
                deferred.value = executor;
                return deferred;

            case 2:
                LazyValue2 lazy = new LazyValue2();
                lazy.initializer = task;
                lazy.value = executor;
                return lazy;

            default:
                Assertions.unreachable();
                return null;
        }
    }

    // Falls back to the context's package when no package name is given.
    public static String readAppIdResource(Context context, String appId)
    {
        Checks.notNull(context);
        Resources resources = context.getResources();
        String resourcePackageName = TextUtils.isEmpty(appId) ? AppPackages.resolve(context) : appId;
        // getIdentifier returns 0 when the package has no such string resource. That case and a
        // missing value both give null.
        int appIdId = resources.getIdentifier("google_app_id", "string", resourcePackageName);
        if (appIdId != 0) {
            try {
                return resources.getString(appIdId);
            } catch (Resources.NotFoundException ignored) {
                return null;
            }
        }
        return null;
    }

    // Returns the entry of toApp at the first index where fromApp matches resourceName.
    public static String lookupByKey(String resourceName, String[] fromApp, String[] toApp)
    {
        int minCount = Math.min(fromApp.length, toApp.length);

        for (int i = 0; i < minCount; i++) {
            // A null key matches a null entry. Entries past the shorter array's length are never
            // checked.
            if (resourceName == null ? fromApp[i] == null : resourceName.equals(fromApp[i])) {
                return toApp[i];
            }
        }
        return null;
    }
}
