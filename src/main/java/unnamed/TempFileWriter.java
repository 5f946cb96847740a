// Writes content into a new temp file in the app's cache directory and returns the file (deleted again if writing fails).
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class TempFileWriter {
    public static final TempFileWriter INSTANCE = new TempFileWriter();

    /** Content that can write itself to a stream. */
    public interface Content {
        void writeTo(OutputStream out) throws IOException;
    }

    public static File createTempFile(Context context, String suffix, Content content) throws IOException {
        File file = File.createTempFile("decrypted", suffix, context.getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            content.writeTo(out);
        } catch (IOException | RuntimeException e) {
            file.delete();
            throw e;
        }
        return file;
    }
}
