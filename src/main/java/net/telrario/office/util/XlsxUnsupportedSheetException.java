/*
 * Exception raised when a workbook sheet cannot be displayed, with fixed message.
 */
package net.telrario.office.util;

public final class XlsxUnsupportedSheetException extends RuntimeException {
    public XlsxUnsupportedSheetException() {
        super("Sheet cannot be displayed");
    }
}
