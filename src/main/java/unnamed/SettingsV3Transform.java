/* Version 3 settings: cache_duration (seconds, default one hour) and an optional stored expires_at. */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsV3Transform implements SettingsTransform {
    public final byte kind;

    public SettingsV3Transform(byte kind) {
        this.kind = kind;
    }

    @Override
    public SettingsData parse(SettingsContext context, JSONObject json) throws JSONException {
        // A missing or non-integer cache_duration falls back to the shared default.
        int cacheDuration = json.optInt("cache_duration", DefaultSettingsTransform.DEFAULT_CACHE_DURATION_SECONDS);
        // A stored expires_at wins; otherwise expiry is now plus the duration, e.g. 3600 s at time
        // T gives T + 3,600,000 ms, with 1000L keeping the product in long.
        long expiresAt = json.has("expires_at") ? json.getLong("expires_at")
                : context.getCurrentTimeMillis() + cacheDuration * 1000L;
        // getInt throws JSONException when settings_version is missing, failing the whole parse.
        return new SettingsData(json.getInt("settings_version"), cacheDuration, expiresAt);
    }
}
