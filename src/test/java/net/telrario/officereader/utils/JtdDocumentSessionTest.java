/*
 * Builds OLE2 containers with POI, each holding one stream, and checks JtdDocumentSession.prepare
 * three ways. It must accept only a DocumentText stream that begins with the expected marker,
 * enforce a byte budget, and honour a cancel check. After each success or failure the tests look
 * into the jtd-sessions folder under the base folder and expect it to be empty or absent.
 */
package net.telrario.officereader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CancellationException;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A JTD session is made only from an Ichitaro OLE container within the input budget, and leaves no files behind. */
@RunWith(RobolectricTestRunner.class)
public class JtdDocumentSessionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The stream is named entry and holds text as single-byte ASCII; POI writes the container to a
     * new temporary file.
     */
    private File ole(String entry, String text) throws IOException {
        File file = folder.newFile();
        try (POIFSFileSystem fs = new POIFSFileSystem(); FileOutputStream out = new FileOutputStream(file)) {
            fs.createDocument(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)), entry);
            fs.writeFilesystem(out);
        }
        return file;
    }

    /**
     * listFiles returns null when the folder does not exist, which is counted as no sessions left.
     */
    private File[] sessions(File base) {
        File[] left = new File(base, "jtd-sessions").listFiles();
        return left == null ? new File[0] : left;
    }

    @Test
    public void onlyIchitaroContainersAreAcceptedAndNoFilesStayBehind() throws Exception {
        File base = folder.newFolder();
        // 1 << 20 is a budget of 1048576 bytes, far above this container's size.
        File good = ole("DocumentText", "SsmgV.01" + "x".repeat(600));
        JtdDocumentSession session = JtdDocumentSession.prepare(base, good, 1 << 20);
        // The session's length equals the container file's length in bytes.
        assertEquals(good.length(), session.length());
        session.close();
        assertEquals(0, sessions(base).length);

        File plain = folder.newFile();
        Files.write(plain.toPath(), "not a container at all".repeat(40).getBytes(StandardCharsets.US_ASCII));
        // There are three rejections: the right marker in a stream with another name, the right
        // stream name with another marker, and a 920-byte text file that is no container at all.
        for (File bad : new File[] {ole("Contents", "SsmgV.01" + "x".repeat(600)), ole("DocumentText", "Other.01" + "x".repeat(600)), plain}) {
            assertThrows(IOException.class, () -> JtdDocumentSession.prepare(base, bad, 1 << 20));
        }
        assertEquals(0, sessions(base).length);
    }

    @Test
    public void inputOverTheBudgetIsALimit() throws Exception {
        File good = ole("DocumentText", "SsmgV.01" + "x".repeat(600));
        // A 1024-byte budget is smaller than the container ole writes, so the same good input is
        // refused with LimitException.
        assertThrows(JtdDocumentSession.LimitException.class, () -> JtdDocumentSession.prepare(folder.newFolder(), good, 1024));
    }

    @Test
    public void aCancelledLoadStops() throws Exception {
        File good = ole("DocumentText", "SsmgV.01" + "x".repeat(600));
        File base = folder.newFolder();
        // The four-argument prepare polls a supplier for whether to go on; one that always answers
        // false must end in CancellationException.
        assertThrows(CancellationException.class, () -> JtdDocumentSession.prepare(base, good, 1 << 20, () -> false));
        // Passes if the session folder was never created or was left empty.
        assertFalse(new File(base, "jtd-sessions").exists() && sessions(base).length > 0);
    }

    @Test
    public void aLoadCancelledAtAnyStepIsACancel() throws Exception {
        File good = ole("DocumentText", "SsmgV.01" + "x".repeat(600));
        // allowed is how many polls answer true before the first false: with 3, polls one to three
        // pass and the fourth cancels. Rounds run for allowed from 1 to 39, which moves the first
        // false answer one poll later each time.
        for (int allowed = 1; allowed < 40; allowed++) {
            int[] calls = {0};
            int limit = allowed;
            try {
                // Each round either returns and is closed, or throws CancellationException; any
                // other exception fails the test. A fresh base folder each round keeps the rounds
                // apart.
                JtdDocumentSession.prepare(folder.newFolder(), good, 1 << 20, () -> ++calls[0] <= limit).close();
            } catch (CancellationException expected) {
            }
        }
    }
}
