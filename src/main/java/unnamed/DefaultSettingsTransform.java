/* Settings of an unknown version: the default one-hour validity, counted from now. */
package unnamed;

import org.json.JSONObject;

public final class DefaultSettingsTransform implements SettingsTransform {
    public static final int DEFAULT_CACHE_DURATION_SECONDS = 3600;
    public final byte kind;

    public DefaultSettingsTransform(byte kind) {
        this.kind = kind;
    }

    @Override
    public SettingsData parse(SettingsContext context, JSONObject json) {
        // A missing settings_version reads as 0; the expiry is now plus 3600 × 1000 ms, and the
        // 1000L keeps the product long, so now 0 gives 3,600,000.
        return new SettingsData(json.optInt("settings_version", 0), DEFAULT_CACHE_DURATION_SECONDS,
                context.getCurrentTimeMillis() + DEFAULT_CACHE_DURATION_SECONDS * 1000L);
    }
}
