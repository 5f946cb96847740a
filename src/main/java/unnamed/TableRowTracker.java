package unnamed;

import net.telrario.officereader.ui.edit.RtfRichDocument;

// Follows an RTF body's top-level nodes in order: whether a table row has been seen, and whether one is still open (no \row yet).
public final class TableRowTracker {
    public boolean seenTable;
    public boolean inRow;

    public void track(RtfNode node) {
        if (node.children != null) {
            if (!RtfRichDocument.isDestinationGroup(node)) {
                for (Object child : node.children) {
                    track((RtfNode) child);
                }
            }
        } else if ("trowd".equals(node.word) || "intbl".equals(node.word) && (node.parameter == null || node.parameter.intValue() == 1)) {
            seenTable = true;
            inRow = true;
        } else if ("row".equals(node.word)) {
            inRow = false;
        }
    }
}
