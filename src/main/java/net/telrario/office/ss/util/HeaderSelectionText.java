/*
 * Builds clipboard-style text for a whole selected row or column of a sheet, joining the formatted
 * cell contents with tabs for a row or newlines for a column. Values collects each non-empty
 * cell's text under its column or row index and records the lowest and highest index. join then
 * emits every index in that span, leaving gaps empty so that positions line up. Output is capped
 * at 65536 characters including separators; an empty string means nothing to copy, and null means
 * the text would be too long.
 */
package net.telrario.office.ss.util;

import net.telrario.office.simpletext.model.AbstractElement;
import net.telrario.office.simpletext.model.SectionElement;
import net.telrario.office.ss.model.baseModel.Cell;
import net.telrario.office.ss.model.baseModel.Row;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.util.IntObjectStore;

public final class HeaderSelectionText {
    /**
     * Limit applied both to a single raw string value and to the joined result, separators
     * included.
     */
    private static final int MAX_TEXT_LENGTH = 65536;
    private HeaderSelectionText() { }
    public static String format(Sheet sheet) {
        if (sheet == null || sheet.isDisposed() || sheet.getWorkbook() == null) return "";
        Values values = new Values();
        // 1: a whole row is selected, 2: a whole column is selected
        if (sheet.getActiveCellType() == 1) {
            Row row = sheet.getRow(sheet.getActiveCellRow());
            if (row == null) return "";
            for (Cell cell : row.cellCollection()) {
                // A false result means the limit was exceeded, and the whole selection is
                // abandoned as null rather than truncated.
                if (!values.add(sheet, cell.getColNumber(), cell)) return null;
            }
            return values.join('\t');
        } else if (sheet.getActiveCellType() == 2) {
            int column = sheet.getActiveCellColumn();
            if (column < 0) return "";
            for (Row row : sheet.getRows()) {
                // Rows lacking the column contribute nothing, and getCellIfExists presumably
                // returns null for them, which add accepts.
                if (!values.add(sheet, row.getRowNumber(), row.getCellIfExists(column))) return null;
            }
            return values.join('\n');
        }
        return "";
    }

    /**
     * Keyed by index rather than by arrival order, so cells may be added in any order and still
     * come out in position order.
     */
    private static final class Values {
        private final IntObjectStore<String> items = new IntObjectStore<String>();
        private int characters;
        private int first = Integer.MAX_VALUE;
        private int last = -1;

        public boolean add(Sheet sheet, int index, Cell cell) {
            // Null cells and negative indices are skipped without failing the selection.
            if (cell == null || index < 0) return true;
            // cell type 1 holds a string value
            if (cell.getCellType() == 1) {
                // Oversized strings, whether held directly or as a shared item spanning too many
                // offsets, are rejected before being formatted.
                Object value = cell.hasDirectStringValue()
                    ? cell.getStringCellValue()
                    : sheet.getWorkbook().getSharedItem(cell.getStringCellValueIndex());
                if (value instanceof String && ((String) value).length() > MAX_TEXT_LENGTH) return false;
                if (value instanceof SectionElement) {
                    AbstractElement e = (SectionElement) value;
                    if (e.getEndOffset() - e.getStartOffset() > MAX_TEXT_LENGTH) return false;
                }
            }
            String text = ModelUtil.instance().getFormatContentsForSearch(sheet, cell);
            if (text == null || text.isEmpty()) return true;
            first = Math.min(first, index);
            last = Math.max(last, index);
            // last - first is the number of separators join will write. Texts of 3 and 4
            // characters at indices 2 and 5 need 7 + 3 = 10 characters; the long cast avoids int
            // overflow.
            if ((long) characters + text.length() + last - first > MAX_TEXT_LENGTH) return false;
            characters += text.length();
            items.put(index, text);
            return true;
        }

        /**
         * With nothing stored, first stays at MAX_VALUE above last, so the result is empty.
         * Otherwise the builder is presized to the exact length that add checked.
         */
        public String join(char separator) {
            if (last < first) return "";
            int count = last - first;
            StringBuilder result = new StringBuilder(characters + count);
            for (int index = 0; index <= count; index++) {
                if (index != 0) result.append(separator);
                String text = items.get(first + index);
                if (text != null) result.append(text);
            }
            return result.toString();
        }
    }
}
