/*
 * Collects paragraph and table blocks for a preview within the capacity that hasCapacity checks;
 * table cells are also held to 256 characters, 8 per row and 20 rows. addParagraph throws
 * PreviewLimitReachedException when non-blank text finds no room, or when it has just cut text or
 * used up the capacity. addTable cuts silently and throws only when there is no capacity at the
 * start. buildContent wraps the blocks with the truncated flag, or returns null when nothing was
 * added.
 */
package net.telrario.officereader.ui.tablet;

import java.util.ArrayList;
import java.util.List;

import unnamed.PreviewLimitReachedException;

public final class TabletPreviewBlockBuilder {
    public final ArrayList<TabletPreviewContent.Block> blocks =
            new ArrayList<TabletPreviewContent.Block>();
    public int charCount;
    public boolean truncated;

    boolean hasBlocks() {
        return !blocks.isEmpty();
    }

    // Preview is limited to 48 blocks and 12000 characters.
    boolean hasCapacity() {
        return blocks.size() < 48 && charCount < 12000;
    }

    public final TabletPreviewContent buildContent(TabletPreviewContent.Kind kind, String fallbackText) {
        if (!hasBlocks()) {
            return null;
        }
        return new TabletPreviewContent(kind, fallbackText, blocks, truncated);
    }

    /**
     * E.g. with charCount at 11990 and a 20-character paragraph, remaining is 10, so the text is
     * passed to TabletOfficePreviewReader.truncate with 10, truncated is set, the block is added
     * and the exception follows. Blank text is ignored even when the capacity is used up.
     */
    public final void addParagraph(String text, boolean heading) throws PreviewLimitReachedException {
        String paragraphText = text.trim();
        if (paragraphText.isEmpty() || !hasCapacity()) {
            if (!paragraphText.isEmpty()) {
                throw new PreviewLimitReachedException(true);
            }
            return;
        }
        int remainingCharacters = 12000 - charCount;
        boolean cut = paragraphText.length() > remainingCharacters;
        if (cut) {
            paragraphText = TabletOfficePreviewReader.truncate(remainingCharacters, paragraphText);
            truncated = true;
        }
        charCount += paragraphText.length();
        blocks.add(TabletPreviewContent.Block.paragraph(paragraphText, heading));
        if (cut || !hasCapacity()) {
            throw new PreviewLimitReachedException(true);
        }
    }

    public final void addTable(ArrayList<? extends List<String>> rows) throws PreviewLimitReachedException {
        // A table that is empty or all blank is skipped silently; one with text but no capacity
        // left throws.
        if (rows.isEmpty() || !tableHasText(rows) || !hasCapacity()) {
            if (!rows.isEmpty() && tableHasText(rows)) {
                throw new PreviewLimitReachedException(true);
            }
            return;
        }
        ArrayList<List<String>> previewRows = new ArrayList<List<String>>();
        for (List<String> row : rows) {
            if (previewRows.size() >= 20) {
                truncated = true;
                break;
            }
            ArrayList<String> previewRow = new ArrayList<String>();
            for (String value : row) {
                if (previewRow.size() >= 8) {
                    truncated = true;
                    break;
                }
                // Each cell is held to 256 characters and to what remains of the total; null cells
                // count as empty.
                int remaining = Math.min(256, 12000 - charCount);
                String cell = value == null ? "" : value.trim();
                if (cell.length() > remaining) {
                    cell = TabletOfficePreviewReader.truncate(remaining, cell);
                    truncated = true;
                }
                charCount += cell.length();
                previewRow.add(cell);
                // Reaching the total ends the row and then the whole table. No exception is thrown
                // here, so the next non-blank paragraph or table with text is what reports the
                // limit.
                if (charCount >= 12000) {
                    truncated = true;
                    break;
                }
            }
            previewRows.add(previewRow);
            if (charCount >= 12000) {
                break;
            }
        }
        blocks.add(TabletPreviewContent.Block.table(previewRows));
    }

    private static boolean tableHasText(ArrayList<? extends List<String>> rows) {
        for (List<String> row : rows) {
            for (String value : row) {
                if (value != null && !value.trim().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }
}
