/* Turns a settings JSON object of one settings version into SettingsData. */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public interface SettingsTransform {
    SettingsData parse(SettingsContext context, JSONObject json) throws JSONException;
}
