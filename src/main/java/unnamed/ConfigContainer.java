// A remote-config snapshot: the JSON that ConfigFileStore reads and writes.
package unnamed;

import org.json.JSONObject;

public final class ConfigContainer {
    public final JSONObject content;

    public ConfigContainer(JSONObject content) {
        this.content = content;
    }
}
