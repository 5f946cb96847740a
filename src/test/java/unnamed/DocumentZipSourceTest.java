/*
 * Writes a file, wraps it in a file Uri, and opens it with DocumentZipSource.openZip through the
 * ContentResolver of the Robolectric application.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opening a document for reading as a ZIP source. */
@RunWith(RobolectricTestRunner.class)
public class DocumentZipSourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void openZipReadsTheDocument() throws Exception {
        File file = folder.newFile("book.zip");
        // These bytes only begin like an archive and are not a valid ZIP. The test expects openZip
        // to hand back the raw bytes unchanged rather than unpack them.
        Files.write(file.toPath(), "PK zip bytes".getBytes(StandardCharsets.US_ASCII));
        // try-with-resources closes the stream even if the assertion fails.
        try (InputStream in = new DocumentZipSource().openZip(RuntimeEnvironment.getApplication().getContentResolver(), Uri.fromFile(file))) {
            assertEquals("PK zip bytes", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
        }
    }
}
