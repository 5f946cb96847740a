/*
 * Turns a style index attribute from a row, cell or column into a checked index into the
 * workbook's cell styles. When that fails it throws XlsxStyleException carrying the workbook's
 * style counts and load state. The workbook's viewer-recovery setting lets some failures fall back
 * to style 0 instead: only cell indexes recover from unparseable or negative text, and only column
 * indexes recover from a missing style at or past the loaded count.
 */
package net.telrario.office.fc.xls.Reader;

import net.telrario.office.ss.model.baseModel.Workbook;
import net.telrario.office.util.XlsxStyleException;

final class XlsxStyleReference {
    enum Owner {
        /**
         * Pairs each owner with its attribute name; rows and cells share "s".
         */
        ROW("s"), CELL("s"), COLUMN("style");

        final String attribute;

        Owner(String attribute) {
            this.attribute = attribute;
        }
    }

    private XlsxStyleReference() {
    }

    /**
     * Maps the workbook's load state to the exception's LoadState by constant name, so valueOf
     * throws IllegalArgumentException if the two enums' names differ.
     */
    private static XlsxStyleException failure(Workbook workbook, XlsxStyleException.Reason reason, int index) {
        return new XlsxStyleException(reason, index, workbook.getNumStyles(), workbook.getLoadedCellStyleCount(),
                workbook.getDeclaredCellStyleCount(), XlsxStyleException.LoadState.valueOf(
                workbook.getXlsxStyleLoadState().name()));
    }

    /**
     * Resolves a style index attribute, falling back to 0 where viewer recovery allows it.
     */
    public static int read(Workbook workbook, String value, Owner owner) {
        boolean viewerRecovery = workbook.usesViewerCellStyleIndexRecovery();
        int index;
        try {
            // Integer.parseInt throws NumberFormatException for null, so a missing attribute is
            // handled like unparseable text; surrounding whitespace is trimmed first.
            index = Integer.parseInt(value == null ? null : value.trim());
        } catch (NumberFormatException e) {
            if (!viewerRecovery || owner != Owner.CELL) {
                throw failure(workbook, XlsxStyleException.Reason.INVALID_INDEX, -1);
            }
            return 0;
        }
        if (index < 0) {
            if (!viewerRecovery || owner != Owner.CELL) {
                throw failure(workbook, XlsxStyleException.Reason.INVALID_INDEX, index);
            }
            return 0;
        }
        if (workbook.getCellStyle(index) == null) {
            // Under recovery, a column index at or past the loaded style count falls back to 0,
            // but a gap below that count always throws. For example, with 10 loaded styles a
            // missing style at 12 may recover while one at 4 does not.
            if (!viewerRecovery || owner != Owner.COLUMN
                    || index < workbook.getLoadedCellStyleCount()) {
                throw failure(workbook, XlsxStyleException.Reason.MISSING_REFERENCE, index);
            }
            return 0;
        }
        return index;
    }

    /** Entry point for cell-local style indexes. */
    public static int readCell(Workbook workbook, String value) {
        return read(workbook, value, Owner.CELL);
    }

    /** Entry point for row declarations; it is never recoverable. */
    public static int read(Workbook workbook, String value) {
        return read(workbook, value, Owner.ROW);
    }
}
