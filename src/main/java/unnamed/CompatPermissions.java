/*
 * Static helpers that pick the right platform call for the running Android version: permission
 * checks and rationale, exported or not-exported broadcast receivers, a main-thread executor, and
 * themed ColorStateList loading. getColorStateList is the only method with shared state, a
 * WeakHashMap cache in ColorStateListCache that is read and written only under its LOCK.
 * parseParameters stands apart, turning serialized KeyTemplate bytes into Tink Parameters through
 * a registry that the holder supplies.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.io.IOException;

import com.google.crypto.tink.internal.MutableSerializationRegistry;
import com.google.crypto.tink.internal.ProtoParametersSerialization;
import com.google.crypto.tink.proto.KeyTemplate;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

public abstract class CompatPermissions {
    public static int checkSelfPermission(Context context, String str) {
        // A null permission is reported through Assertions.fail, and if that call returns, the
        // method returns 0.
        if (str == null) {
            Assertions.fail("permission must be non-null");
            return 0;
        }
        // Before Android 13 POST_NOTIFICATIONS is not a runtime permission, so the answer comes
        // from whether notifications are enabled for the app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, str)) {
            return new NotificationManagerHelper(context).manager.areNotificationsEnabled() ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Checking against this process's own pid and uid gives the app's own grant state.
        return context.checkPermission(str, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        // Entries are keyed first by the Resources and Theme pair, then by resource id within a
        // SparseArray.
        ColorStateListKey key = new ColorStateListKey(resources, theme);
        ColorStateList cached = null;
        synchronized (ColorStateListCache.LOCK) {
            SparseArray entries = (SparseArray) ColorStateListCache.CACHE.get(key);
            if (entries != null && entries.size() > 0) {
                CachedColorStateList entry = (CachedColorStateList) entries.get(id);
                if (entry != null) {
                    // A cached list is reused only if the configuration still matches and the
                    // theme hash matches, with 0 standing for no theme; a mismatched entry is
                    // removed so that it is rebuilt below.
                    if (entry.configuration.equals(resources.getConfiguration())
                            && (theme == null ? entry.themeHash == 0 : entry.themeHash == theme.hashCode())) {
                        cached = entry.value;
                    } else {
                        entries.remove(id);
                    }
                }
            }
        }
        if (cached != null) {
            return cached;
        }
        // One TypedValue per thread is reused across calls instead of allocating one each time;
        // getValue with resolveRefs set to true follows references to the final value.
        ThreadLocal typedValueHolder = ColorStateListCache.TYPED_VALUE;
        TypedValue value = (TypedValue) typedValueHolder.get();
        if (value == null) {
            value = new TypedValue();
            typedValueHolder.set(value);
        }
        resources.getValue(id, value, true);
        int type = value.type;
        ColorStateList colorStateList = null;
        // Plain color values are left to the framework; everything else is inflated from XML
        if (type < 28 || type > 31) {
            // Types 28 to 31 are TypedValue's TYPE_FIRST_COLOR_INT to TYPE_LAST_COLOR_INT; any
            // other type is parsed here as XML with the theme applied.
            XmlResourceParser xml = resources.getXml(id);
            try {
                colorStateList = ColorStateListInflater.inflate(resources, xml, theme);
            } catch (Exception e) {
                // An inflation failure is logged, not thrown; colorStateList stays null and the
                // framework call below handles the id.
                Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
            }
        }
        if (colorStateList != null) {
            // The lock is taken again only to store the result; lists that come from the framework
            // fallback are never cached.
            synchronized (ColorStateListCache.LOCK) {
                WeakHashMap cache = ColorStateListCache.CACHE;
                SparseArray entries = (SparseArray) cache.get(key);
                if (entries == null) {
                    entries = new SparseArray<>();
                    cache.put(key, entries);
                }
                // The entry records the configuration and theme at creation time, which the check
                // above compares on later calls.
                entries.append(id, new CachedColorStateList(colorStateList, key.resources.getConfiguration(), theme));
            }
        } else {
            colorStateList = resources.getColorStateList(id, theme);
        }
        return colorStateList;
    }

    public static Executor getMainExecutor(Context context) {
        // Android 9 added Context.getMainExecutor; older versions get an executor that posts to a
        // Handler on the main looper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return ContextExecutors.getMainExecutor(context);
        }
        Handler handler = new Handler(context.getMainLooper());
        return new HandlerBackedExecutor(handler, (byte) 0);
    }

    public static com.google.crypto.tink.Parameters parseParameters(byte[] bArr, TaggedValueHolder taggedValueHolder) throws GeneralSecurityException {
        // adaptTo gives null when the holder cannot act as a MutableSerializationRegistry; that
        // case is logged and returns null rather than throwing.
        MutableSerializationRegistry parser = (MutableSerializationRegistry) taggedValueHolder.adaptTo(MutableSerializationRegistry.class);
        if (parser == null) {
            AppLogger.error("Provided configuration cannot be used to parse ProtoParametersFormat.");
            return null;
        }
        try {
            // With the empty extension registry no proto extensions are recognised; malformed
            // bytes surface as an IOException and are rethrown as GeneralSecurityException.
            KeyTemplate proto = KeyTemplate.parseFrom(bArr, com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite.getEmptyRegistry());
            return parser.parseParametersWithLegacyFallback(ProtoParametersSerialization.create(proto));
        } catch (IOException e) {
            throw new GeneralSecurityException("Failed to parse proto", e);
        }
    }

    public static Intent registerReceiver(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, String str, int i) {
        // Flag 2 is Context.RECEIVER_EXPORTED and 4 is RECEIVER_NOT_EXPORTED, and exactly one must
        // be set. For example, 2 or 4 pass, while 0 and 6 are reported and return null.
        if ((i & 2) == 0) {
            if ((i & 4) == 0) {
                ErrorReporter2.report("One of either RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED is required");
                return null;
            }
        } else if ((i & 4) != 0) {
            ErrorReporter2.report("Cannot specify both RECEIVER_EXPORTED and RECEIVER_NOT_EXPORTED");
            return null;
        }
        int i2 = Build.VERSION.SDK_INT;
        // From Android 13 the platform handles these flags itself, so they are passed through
        // unchanged.
        if (i2 >= 33) {
            return context.registerReceiver(broadcastReceiver, intentFilter, str, null, i);
        }
        // Older versions have no not-exported flag, so a not-exported receiver without its own
        // permission is guarded by a permission formed from the package name plus
        // ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION". Senders must hold that permission, and the
        // app must hold it too.
        if ((i & 4) != 0 && str == null) {
            String str2 = context.getApplicationContext().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
            if (SelfPermissions.check(context, str2) != 0) {
                // From Android 10 the op package name is tried as a second candidate before the
                // call gives up.
                if (i2 >= 29) {
                    str2 = context.getOpPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
                    if (SelfPermissions.check(context, str2) != 0) {
                        AppLogger.fail(CodeUtils.concatThree("Permission ", str2, " is required by your application to receive broadcasts, please add it to your manifest"));
                        return null;
                    }
                } else {
                    AppLogger.fail(CodeUtils.concatThree("Permission ", str2, " is required by your application to receive broadcasts, please add it to your manifest"));
                    return null;
                }
            }
            // This four-argument overload takes no flags, so the guard rests entirely on the
            // permission.
            return context.registerReceiver(broadcastReceiver, intentFilter, str2, null);
        }
        // Exported receivers, and receivers the caller already guarded with a permission, register
        // with flags 0 on these versions.
        return context.registerReceiver(broadcastReceiver, intentFilter, str, null, 0);
    }

    public static boolean shouldShowRationale(Activity activity, String str) {
        // Before Android 13 notifications need no runtime request, so no rationale is ever shown
        // for them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, str)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            return activity.shouldShowRequestPermissionRationale(str);
        }
        // Below Android 12 the Activity method is used as is; only API 31 itself takes the
        // reflective path below.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.S) {
            return activity.shouldShowRequestPermissionRationale(str);
        }
        try {
            // On API 31 the rationale is read reflectively from the application's PackageManager,
            // and any reflection failure falls back to the Activity method.
            return (Boolean) PackageManager.class.getMethod("shouldShowRequestPermissionRationale", String.class).invoke(activity.getApplication().getPackageManager(), str);
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            return activity.shouldShowRequestPermissionRationale(str);
        }
    }
}
