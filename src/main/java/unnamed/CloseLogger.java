/* Closes a resource and only logs if closing fails. */
package unnamed;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public abstract class CloseLogger {
    public static void closeQuietly(Closeable closeable, String message) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e("OfficeReader", message, e);
        }
    }
}
