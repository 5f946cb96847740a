/* The stories of a legacy Word document before a text edit: the edit may change only the main text, by the moves applied. */
package unnamed;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.SubdocumentType;

public final class LegacyTextSnapshot {
    public final EnumMap<SubdocumentType, Integer> lengths = new EnumMap<>(SubdocumentType.class);
    public final String otherStories;
    /** Expected main-text length once moves are applied; -1 while no moves were applied. */
    public long expectedMainLength = -1;

    public LegacyTextSnapshot(HWPFDocument document) {
        for (SubdocumentType type : SubdocumentType.values()) {
            lengths.put(type, document.getFileInformationBlock().getSubdocumentTextStreamLength(type));
        }
        otherStories = document.getDocumentText().substring(Math.min(lengths.get(SubdocumentType.MAIN),
                document.getDocumentText().length()));
    }

    public void applyMoves(TextRangeIndex ranges, List<TextMove> moves) {
        long length = lengths.get(SubdocumentType.MAIN);
        for (TextMove move : moves) length += move.newLength - (move.end - move.start);
        expectedMainLength = length;
    }

    /** Fails unless every other story is unchanged and, after moves, the main text has the expected length. */
    public void verify(HWPFDocument document) throws IOException {
        int main = document.getFileInformationBlock().getSubdocumentTextStreamLength(SubdocumentType.MAIN);
        for (SubdocumentType type : SubdocumentType.values()) {
            if (type != SubdocumentType.MAIN && document.getFileInformationBlock()
                    .getSubdocumentTextStreamLength(type) != lengths.get(type)) throw notSafe();
        }
        String text = document.getDocumentText();
        if (expectedMainLength >= 0 && main != expectedMainLength || main > text.length()
                || !text.substring(main).equals(otherStories)) throw notSafe();
    }

    private static IOException notSafe() {
        return new IOException("Legacy Word document is not safely editable");
    }
}
