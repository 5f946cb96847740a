package net.telrario.officereader.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import net.telrario.officereader.model.DocType;

import java.util.function.Consumer;

/**
 * The app-wide options kept in preferences: purchase state, ad pacing, remote config values, theme,
 * sort order per list, keep-screen-on per file and the viewer bar behaviour.
 */
public final class OptionService {
    static final String PREFS = "option_service";
    static final String PURCHASED = "PURCHASED";
    static final String AD_TIMESTAMP = "AD_TIMESTAMP";
    static final String AD_INTERVAL_HOURS = "AD_INTERVAL_HOURS";
    static final String CONFIG_TIMESTAMP = "CONFIG_TIMESTAMP";
    static final String MIN_VERSION = "MIN_VERSION";
    static final String SUPPORT_CONVERT = "SUPPORT_CONVERT";
    static final String THEME = "THEME";
    static final String AUTO_HIDE_BARS = "AUTO_HIDE_VIEWER_BARS_ON_SCROLL";
    static final String REVIEW_CLICKED = "REVIEW_CLICKED";
    static final String TAP_TO_CLOSE = "TAP_GESTURE_TO_CLOSE_ACTIVITY";
    // Remote config is fetched again at most every 12 hours.
    static final long CONFIG_INTERVAL_MS = 12L * 60 * 60 * 1000;
    static final int THEME_SYSTEM = 2;
    static final int DEFAULT_SORT_OPTION = 2;

    public final Context context;
    private final SharedPreferences prefs;

    public OptionService(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static OptionService newInstance(Context context) {
        return new OptionService(context);
    }

    public boolean isPurchased() {
        return prefs.getBoolean(PURCHASED, false);
    }

    public void setPurchased(boolean purchased) {
        prefs.edit().putBoolean(PURCHASED, purchased).apply();
    }

    // Calls back with the new purchase state each time it changes, while the owner lives.
    public void observePurchaseState(LifecycleOwner owner, Consumer<Boolean> callback) {
        observe(owner, PURCHASED, callback);
    }

    public void setAdTimestamp(long timestamp) {
        prefs.edit().putLong(AD_TIMESTAMP, timestamp).apply();
    }

    public void setAdInterval(long hours) {
        prefs.edit().putLong(AD_INTERVAL_HOURS, hours).apply();
    }

    // An ad is due for an unpaid user once the ad interval has passed since the last one.
    public boolean needToShowAd() {
        if (isPurchased()) {
            return false;
        }
        long intervalMs = prefs.getLong(AD_INTERVAL_HOURS, 1L) * 60 * 60 * 1000;
        return System.currentTimeMillis() - prefs.getLong(AD_TIMESTAMP, 0L) >= intervalMs;
    }

    public void setConfigTimeStamp(long timestamp) {
        prefs.edit().putLong(CONFIG_TIMESTAMP, timestamp).apply();
    }

    public boolean shouldUpdateConfig() {
        return System.currentTimeMillis() - prefs.getLong(CONFIG_TIMESTAMP, 0L) >= CONFIG_INTERVAL_MS;
    }

    public void setMinVersion(long minVersion) {
        prefs.edit().putLong(MIN_VERSION, minVersion).apply();
    }

    // True when the remote config asks for a newer version than the installed one.
    public boolean shouldUpdateForce() {
        long minVersion = prefs.getLong(MIN_VERSION, 0L);
        if (minVersion <= 0) {
            return false;
        }
        try {
            long installed = PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
            return installed < minVersion;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setSupportConvertFeature(boolean supported) {
        prefs.edit().putBoolean(SUPPORT_CONVERT, supported).apply();
    }

    // The cloud viewer converts on a server, so it follows the remote convert switch.
    public boolean isSupportCloudViewerFeature() {
        return prefs.getBoolean(SUPPORT_CONVERT, true);
    }

    // 0 light, 1 dark, 2 follow the system.
    public int getTheme() {
        return prefs.getInt(THEME, THEME_SYSTEM);
    }

    public void setTheme(int theme) {
        prefs.edit().putInt(THEME, theme).apply();
    }

    // The largest plain-text file opened whole, in megabytes.
    public int getMaxTextFileSize() {
        return prefs.getInt("MAX_TEXT_FILE_SIZE", net.telrario.officereader.AppConstants.MAX_TEXT_SIZE);
    }

    public boolean isSystemTheme() {
        return getTheme() == THEME_SYSTEM;
    }

    public int getSortOption(DocType docType) {
        return prefs.getInt("SORT_" + docType.name(), DEFAULT_SORT_OPTION);
    }

    public void setSortOption(DocType docType, int option) {
        prefs.edit().putInt("SORT_" + docType.name(), option).apply();
    }

    public int getSortOption(String folderPath) {
        return prefs.getInt("SORT_FOLDER_" + folderPath, DEFAULT_SORT_OPTION);
    }

    public void setSortOption(String folderPath, int option) {
        prefs.edit().putInt("SORT_FOLDER_" + folderPath, option).apply();
    }

    public boolean isScreenAlwaysOn(String filePath) {
        return prefs.getBoolean("SCREEN_ALWAYS_ON_" + filePath, false);
    }

    public void setScreenAlwaysOnOption(String filePath, boolean alwaysOn) {
        prefs.edit().putBoolean("SCREEN_ALWAYS_ON_" + filePath, alwaysOn).apply();
    }

    public boolean isAutoHideViewerBarsOnScroll() {
        return prefs.getBoolean(AUTO_HIDE_BARS, false);
    }

    public void setAutoHideViewerBarsOnScroll(boolean autoHide) {
        prefs.edit().putBoolean(AUTO_HIDE_BARS, autoHide).apply();
    }

    public void observeAutoHideViewerBarsOnScroll(LifecycleOwner owner, Consumer<Boolean> callback) {
        observe(owner, AUTO_HIDE_BARS, callback);
    }

    public boolean isReviewClicked() {
        return prefs.getBoolean(REVIEW_CLICKED, false);
    }

    public void setReviewClicked(boolean clicked) {
        prefs.edit().putBoolean(REVIEW_CLICKED, clicked).apply();
    }

    public boolean isTapGestureToCloseActivity() {
        return prefs.getBoolean(TAP_TO_CLOSE, false);
    }

    private void observe(LifecycleOwner owner, String key, Consumer<Boolean> callback) {
        if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            owner.getLifecycle().addObserver(new KeyObserver(prefs, key, callback));
        }
    }

    // Registered with the preferences while the owner lives; the lifecycle holds it strongly.
    static final class KeyObserver implements DefaultLifecycleObserver, SharedPreferences.OnSharedPreferenceChangeListener {
        final SharedPreferences prefs;
        final String key;
        final Consumer<Boolean> callback;

        KeyObserver(SharedPreferences prefs, String key, Consumer<Boolean> callback) {
            this.prefs = prefs;
            this.key = key;
            this.callback = callback;
            prefs.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String changedKey) {
            if (key.equals(changedKey)) {
                callback.accept(sharedPreferences.getBoolean(key, false));
            }
        }

        @Override
        public void onDestroy(LifecycleOwner owner) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }
}
