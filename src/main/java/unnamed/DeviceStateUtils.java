/*
 * Static device-state checks. One decides whether this app's process counts as in the background
 * from screen, lock and process importance. The other fetches the platform emoji consistency set
 * by reflection and falls back to an empty set.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class DeviceStateUtils {
    public static boolean isAppInBackground(Context context) {
        KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
        // A missing system service or process list returns false, so failing to read the state
        // counts as foreground.
        if (keyguardManager == null) {
            return false;
        }
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        if (powerManager == null) {
            return false;
        }
        ActivityManager activityManager = context.getSystemService(ActivityManager.class);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        if (processInfoList == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (android.os.Process.myPid() != processInfo.pid) {
                continue;
            }
            // Only this process's entry matters: foreground needs an interactive screen, an
            // unlocked keyguard and importance 100, and any other outcome breaks out and reports
            // background.
            if (powerManager.isInteractive() && !keyguardManager.isKeyguardLocked() && processInfo.importance == 100) {
                return false;
            }
            break;
        }
        // Also reached when this pid is absent from the list.
        return true;
    }
    
    public static Set loadEmojiConsistencySet() {
        try {
            // Reflection lets this run where the class is absent; any throwable yields the empty
            // set.
            Class<?> emojiClass = Class.forName("android.text.EmojiConsistency");
            Method method = emojiClass.getMethod("getEmojiConsistencySet");
            Object object = method.invoke(null);
            if (object == null) {
                return Collections.emptySet();
            }
            Set emojiConsistencySet = (Set) object;
            // Every element must be an int[], and a single stray element rejects the whole set
            // rather than filtering it.
            for (Object o : emojiConsistencySet) {
                if (!(o instanceof int[]))
                    return Collections.emptySet();
            }
            return emojiConsistencySet;
        } catch (Throwable th) {
            return Collections.emptySet();
        }
    }
}
