/*
 * Checks when LegacyWordSectorShiftRecovery treats a failed open as repairable and how it writes
 * the repaired copy. A candidate is a CfbHeaderException marked by atLegacyWordSource with a
 * sector shift of 10, either thrown directly or as the cause of an IOException, for a doc or dot
 * extension in any case. The copy goes into the given folder under a new name and differs from the
 * broken file only in the header byte at offset 30, the sector shift. A healthy file gives null
 * and leaves its folder empty, and a .docx name also gives null.
 */
package net.telrario.office.fc.fs.filesystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.telrario.office.util.CfbHeaderException;
import net.telrario.officereader.ui.activities.ViewerTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LegacyWordSectorShiftRecoveryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only the shift varies between cases; the other arguments are the same for every header built
     * here.
     */
    private static CfbHeaderException header(int shift) {
        return new CfbHeaderException(CfbHeaderException.Reason.UNSUPPORTED_BLOCK_SIZE, 512, 512,
                CfbHeaderException.Format.OLE2, shift);
    }

    @Test
    public void onlyAWordMarkedHeaderWithAnUnsupportedShiftIsACandidate() {
        assertTrue(LegacyWordSectorShiftRecovery.isCandidateFailure(header(10).atLegacyWordSource(), "DOC"));
        assertTrue(LegacyWordSectorShiftRecovery.isCandidateFailure(new IOException("read", header(10).atLegacyWordSource()), "dot"));
        // Without the atLegacyWordSource mark the failure is no candidate.
        assertFalse(LegacyWordSectorShiftRecovery.isCandidateFailure(header(10), "doc"));
        // Shift 12 is refused; of the shifts tested, only 10 qualifies.
        assertFalse(LegacyWordSectorShiftRecovery.isCandidateFailure(header(12).atLegacyWordSource(), "doc"));
        // A docx extension is refused even though the failure itself matches.
        assertFalse(LegacyWordSectorShiftRecovery.isCandidateFailure(header(10).atLegacyWordSource(), "docx"));
        // Wrapped in a RuntimeException, the header failure does not count, unlike the IOException
        // wrapping above.
        assertFalse(LegacyWordSectorShiftRecovery.isCandidateFailure(new RuntimeException(header(10).atLegacyWordSource()), "doc"));
        CfbHeaderException suppressed = header(10).atLegacyWordSource();
        suppressed.addSuppressed(new IOException());
        // A failure that carries suppressed exceptions is refused as well.
        assertFalse(LegacyWordSectorShiftRecovery.isCandidateFailure(suppressed, "doc"));
    }

    @Test
    public void theCopyDiffersFromTheSourceOnlyInItsSectorShift() throws Exception {
        byte[] good = ViewerTestSupport.legacyWord("Memo\r");
        byte[] broken = good.clone();
        // Offset 30 holds the CFB header's sector shift; 10 means sectors of 2^10 = 1,024 bytes.
        broken[30] = 10;
        File source = folder.newFile("memo.doc");
        Files.write(source.toPath(), broken);
        File copy = LegacyWordSectorShiftRecovery.createPrivateCopy(source, folder.newFolder("out"), () -> true);
        // The copy gets a new 36-character name of hex digits and dashes and keeps the .doc
        // extension.
        assertTrue(copy.getName().matches("[0-9a-f-]{36}\\.doc"));
        // Putting the shift back yields the file byte for byte as it was before it was broken.
        assertArrayEquals(good, Files.readAllBytes(copy.toPath()));

        File healthy = folder.newFile("healthy.doc");
        Files.write(healthy.toPath(), good);
        assertNull(LegacyWordSectorShiftRecovery.createPrivateCopy(healthy, folder.newFolder("out2"), () -> true));
        File named = folder.newFile("memo.docx");
        Files.write(named.toPath(), broken);
        assertNull(LegacyWordSectorShiftRecovery.createPrivateCopy(named, folder.newFolder("out3"), () -> true));
        // Nothing is written when there is nothing to repair.
        assertEquals(0, folder.getRoot().toPath().resolve("out2").toFile().list().length);
    }
}
