/* The checked record tables of a legacy Word document (RecordTableReader): which main-text ranges may change length, and the tables' character positions moved by such changes. */
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TextRangeIndex {
    public final int mainLength;
    public final int textLength;
    /** Table code -> the table's bytes, and table code -> the byte offsets of its character positions. */
    public final LinkedHashMap streams;
    public final LinkedHashMap positionOffsets;
    /** Sorted positions of reference characters (note, comment, drawing anchors) and of range borders. */
    public final int[] anchors;
    public final int[] boundaries;

    public TextRangeIndex(int mainLength, int textLength, LinkedHashMap streams, LinkedHashMap positionOffsets,
            int[] anchors, int[] boundaries) {
        this.mainLength = mainLength;
        this.textLength = textLength;
        this.streams = streams;
        this.positionOffsets = positionOffsets;
        this.anchors = anchors.clone();
        this.boundaries = boundaries.clone();
        Arrays.sort(this.anchors);
        Arrays.sort(this.boundaries);
    }

    /** A range of the main text may be replaced when it holds no anchor and no range border lies strictly inside it. */
    public boolean canEdit(int start, int end) {
        if (start < 0 || end < start || end > mainLength) return false;
        for (int anchor : anchors) if (anchor >= start && anchor < end) return false;
        for (int border : boundaries) if (border > start && border < end) return false;
        return true;
    }

    /** The new bytes of every table, each character position moved by the length changes of the moves before it. */
    public Map<Integer, byte[]> patchesFor(List<TextMove> moves) {
        LinkedHashMap<Integer, byte[]> patches = new LinkedHashMap<>();
        for (Object key : streams.keySet()) {
            byte[] table = ((byte[]) streams.get(key)).clone();
            for (int offset : (int[]) positionOffsets.get(key)) {
                long position = WordTextRanges.readUnsignedInt(offset, table);
                long moved = position;
                for (TextMove move : moves) {
                    if (position >= move.end && (position > move.start || move.start < move.end)) {
                        moved += move.newLength - (move.end - move.start);
                    }
                }
                if (moved < 0 || moved > Integer.MAX_VALUE) throw new UnsafeRangeException();
                for (int i = 0; i < 4; i++) table[offset + i] = (byte) (moved >>> (8 * i));
            }
            patches.put((Integer) key, table);
        }
        return patches;
    }
}
