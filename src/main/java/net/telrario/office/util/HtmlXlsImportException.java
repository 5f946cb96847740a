/*
 * Raised as an IOException when an HTML file opened as a spreadsheet gives no table. It keeps the
 * table count it was given, and find locates it in a cause chain.
 */
package net.telrario.office.util;

import java.io.IOException;

/** An HTML file saved under a spreadsheet name that holds no table to show. */
public class HtmlXlsImportException extends IOException {
    public enum Reason { NO_TABLE }

    private final int tableCount;

    public HtmlXlsImportException(int tableCount) {
        super("HTML spreadsheet has no table");
        this.tableCount = tableCount;
    }

    public static HtmlXlsImportException find(Throwable throwable) {
        for (int depth = 0; throwable != null && depth < 32; depth++, throwable = throwable.getCause()) {
            if (throwable instanceof HtmlXlsImportException) return (HtmlXlsImportException) throwable;
        }
        return null;
    }

    /**
     * Always NO_TABLE, because the reason is not stored and the constructor takes none.
     */
    public Reason getReason() { return Reason.NO_TABLE; }

    public int getTableCount() { return tableCount; }
}
