/* The streams of a legacy Word file and the table-stream bytes of each FIB entry, as read before an edit. */
package unnamed;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.telrario.officereader.services.officeedit.LegacyWordEditorCodec;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.SubdocumentType;

public final class WordDocumentParts {
    public final byte[] wordStream;
    public final byte[] tableStream;
    public final byte[] dataStream;
    public final String tableName;
    public final int fibPairsOffset;
    public final int fibPairCount;
    public final LinkedHashMap<Integer, byte[]> fibEntries = new LinkedHashMap<>();

    public WordDocumentParts(byte[] wordStream, byte[] tableStream, byte[] dataStream, String tableName,
            int fibPairsOffset, int fibPairCount) {
        this.wordStream = wordStream;
        this.tableStream = tableStream;
        this.dataStream = dataStream;
        this.tableName = tableName;
        this.fibPairsOffset = fibPairsOffset;
        this.fibPairCount = fibPairCount;
    }

    // Text may be replaced in place only when the main text is all there is and every structure is one that is known.
    public boolean allowsDirectTextEdits(HWPFDocument document) {
        for (SubdocumentType type : SubdocumentType.values()) {
            if (type != SubdocumentType.MAIN
                    && document.getFileInformationBlock().getSubdocumentTextStreamLength(type) != 0) {
                return false;
            }
        }
        for (Map.Entry<Integer, byte[]> entry : fibEntries.entrySet()) {
            if (entry.getValue().length > 0 && !LegacyWordEditorCodec.KNOWN_FIB_ENTRIES.contains(entry.getKey())) {
                return false;
            }
        }
        return true;
    }

    // Every FIB entry that the edit does not rewrite must come back byte for byte; patched ones must hold the patch.
    public void verifyPreserved(WordDocumentParts updated, Map<Integer, byte[]> patches) throws IOException {
        if (updated.fibPairCount != fibPairCount) {
            throw LegacyWordEditorCodec.unsafeEditError();
        }
        for (Map.Entry<Integer, byte[]> entry : fibEntries.entrySet()) {
            int index = entry.getKey();
            if (LegacyWordEditorCodec.CHECKED_FIB_ENTRIES.contains(index) || index == 87) {
                continue;
            }
            byte[] expected = patches.containsKey(index) ? patches.get(index) : entry.getValue();
            if (!Arrays.equals(expected, updated.fibEntries.get(index))) {
                throw LegacyWordEditorCodec.unsafeEditError();
            }
        }
    }
}
