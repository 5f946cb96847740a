// Remote-config store kept as one JSON file in the app's private files directory.
package unnamed;

import android.content.Context;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigFileStore {
    public final Context context;
    public final String fileName;

    public ConfigFileStore(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    /** The stored config, or null when no file has been written yet. */
    public synchronized ConfigContainer read() throws IOException, JSONException {
        FileInputStream stream;
        try {
            stream = context.openFileInput(fileName);
        } catch (FileNotFoundException e) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            return new ConfigContainer(new JSONObject(bytes.toString("UTF-8")));
        } finally {
            stream.close();
        }
    }
}
