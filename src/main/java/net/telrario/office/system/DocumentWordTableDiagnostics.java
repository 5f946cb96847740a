/*
 * Reduces a drawing failure to Word table layout text when WordTableLayoutException.find yields a
 * match, and to the shared NONE otherwise. The text feeds suffix for log messages, addTo for
 * report fields and safeForLogging for a replacement exception.
 */
package net.telrario.office.system;

import java.util.Arrays;

import unnamed.DiagnosticFields;

/** The Word table layout state of a failure, as log text and report fields; NONE when the failure has none. */
public final class DocumentWordTableDiagnostics {
    static final DocumentWordTableDiagnostics NONE = new DocumentWordTableDiagnostics("");
    final String details;

    private DocumentWordTableDiagnostics(String details) {
        this.details = details;
    }

    public static DocumentWordTableDiagnostics from(Throwable error, boolean reader) {
        // For a read failure (reader true) find is not called at all, so only drawing failures
        // carry table fields.
        net.telrario.office.wp.view.WordTableLayoutException found = reader ? null : net.telrario.office.wp.view.WordTableLayoutException.find(error);
        // The reason's constant name is lower-cased with Locale.ROOT so the text does not vary
        // with the device language; e.g. 5 rows and 12 cells give "; word_table_rows=5" and ";
        // word_table_cells=12".
        return found == null ? NONE : new DocumentWordTableDiagnostics("; word_table_reason=" + found.getReason().name().toLowerCase(java.util.Locale.ROOT) + "; word_table_rows=" + found.getRowCount() + "; word_table_row_cursor=" + found.getRowCursor() + "; word_table_cells=" + found.getCellCount());
    }

    public static Throwable safeForLogging(Throwable error, boolean reader) {
        DocumentWordTableDiagnostics diagnostics = from(error, reader);
        if (diagnostics == NONE) return error;
        RuntimeException safe = new RuntimeException("Word table layout failed" + diagnostics.suffix());
        StackTraceElement[] frames = error.getStackTrace();
        safe.setStackTrace(Arrays.copyOf(frames, Math.min(24, frames.length)));
        return safe;
    }

    public DiagnosticFields addTo(DiagnosticFields fields) {
        if (this != NONE) fields.putString("document_word_table", details);
        return fields;
    }

    public String suffix() {
        return this == NONE ? "" : details;
    }
}
