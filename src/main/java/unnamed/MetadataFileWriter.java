/* Writes a crash session's metadata files (custom keys, rollout assignments) as JSON into the session's folder. */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each write replaces its session file whole, because the stream is opened without append.
 */
public final class MetadataFileWriter {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public final SessionFileStore fileStore;

    public MetadataFileWriter(SessionFileStore fileStore) {
        this.fileStore = fileStore;
    }

    public void writeKeys(String sessionId, boolean internal, Map keys) {
        // Internal and user keys go to separate files; the map is serialised as one JSON object.
        write(fileStore.getSessionFile(sessionId, internal ? "internal-keys" : "keys"), new JSONObject(keys).toString());
    }

    public void writeRollouts(String sessionId, List rollouts) {
        try {
            // The rollouts are wrapped as a JSON array under rolloutsState. On a JSONException,
            // only a warning is logged and no file is written.
            write(fileStore.getSessionFile(sessionId, "rollouts-state"), new JSONObject().put("rolloutsState", new JSONArray(rollouts)).toString());
        } catch (org.json.JSONException e) {
            android.util.Log.w("FirebaseCrashlytics", "Error serializing rollouts state.", e);
        }
    }

    private static void write(File file, String json) {
        // The writer closes the stream even when writing fails. An IOException is logged and
        // swallowed, so callers never learn that a write failed.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), CHARSET)) {
            writer.write(json);
        } catch (IOException e) {
            android.util.Log.w("FirebaseCrashlytics", "Error writing session metadata.", e);
        }
    }
}
