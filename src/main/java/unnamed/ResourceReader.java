/* Reads a raw resource (e.g. a bundled PNG) fully into a byte array. */
package unnamed;

import android.content.res.Resources;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public final class ResourceReader {
    public static byte[] readBytes(Resources resources, int id) {
        try (InputStream stream = resources.openRawResource(id)) {
            return stream.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
