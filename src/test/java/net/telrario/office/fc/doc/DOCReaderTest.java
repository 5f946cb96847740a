package net.telrario.office.fc.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import net.telrario.office.util.CfbHeaderException;
import net.telrario.officereader.ui.activities.ViewerTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DOCReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static CfbHeaderException failure(DOCReader reader) throws Exception {
        try {
            reader.getModel();
        } catch (CfbHeaderException e) {
            return e;
        }
        fail("read a header with an unsupported sector size");
        return null;
    }

    /** A Word file whose header gives a sector size of 2^11 bytes, which no reader supports. */
    private File unsupportedSectorSize(String name) throws Exception {
        byte[] bytes = ViewerTestSupport.legacyWord("Memo\r");
        bytes[30] = 11;
        File file = folder.newFile(name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** An unsupported sector size is classified; only a file named as Word is marked for the repair offer. */
    @Test
    public void unsupportedSectorSizeIsMarkedForRepairOnlyForWordNamedFiles() throws Exception {
        File file = unsupportedSectorSize("memo.doc");
        CfbHeaderException named = failure(new DOCReader(null, file.getPath(), true));
        assertTrue(named.isLegacyWordSource());
        assertEquals(11, named.getSectorShift());
        assertEquals(CfbHeaderException.Reason.UNSUPPORTED_BLOCK_SIZE, named.getReason());
        assertFalse(failure(DOCReader.forDocxOleFallback(null, file.getPath())).isLegacyWordSource());
    }

    /** A read that failed fails again when the model is asked for once more; no empty document is handed out as read. */
    @Test
    public void failedReadIsNotReturnedAsADocumentOnRetry() throws Exception {
        File file = unsupportedSectorSize("retry.doc");
        DOCReader reader = new DOCReader(null, file.getPath());
        failure(reader);
        failure(reader);
        assertFalse(reader.isReaderFinish());
    }
}
