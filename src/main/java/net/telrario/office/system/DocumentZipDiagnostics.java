/*
 * Reduces a failure to archive-opening text when ZipOpenFailure.find yields a match, and to the
 * shared NONE otherwise. from builds the text once; suffix appends it to messages, addTo stores it
 * in report fields and safeForLogging carries it in a replacement exception.
 */
package net.telrario.office.system;

import java.util.Arrays;

import unnamed.DiagnosticFields;

/** Why the ZIP archive could not be opened of a failure, as log text and report fields; NONE when the failure has none. */
public final class DocumentZipDiagnostics {
    static final DocumentZipDiagnostics NONE = new DocumentZipDiagnostics("");
    final String details;

    private DocumentZipDiagnostics(String details) {
        this.details = details;
    }

    public static DocumentZipDiagnostics from(Throwable error) {
        net.telrario.office.util.ZipOpenFailure found = net.telrario.office.util.ZipOpenFailure.find(error);
        // The reason's constant name is lower-cased with Locale.ROOT; the file and scanned byte
        // counts and the number of central-directory entries follow in that order.
        return found == null ? NONE : new DocumentZipDiagnostics("; zip_reason=" + found.getReason().name().toLowerCase(java.util.Locale.ROOT) + "; zip_file_bytes=" + found.getFileBytes() + "; zip_scanned_bytes=" + found.getScannedBytes() + "; zip_central_directory_entries=" + found.getCentralDirectoryEntries());
    }

    public static Throwable safeForLogging(Throwable error) {
        DocumentZipDiagnostics diagnostics = from(error);
        if (diagnostics == NONE) return error;
        RuntimeException safe = new RuntimeException("Document archive could not be opened" + diagnostics.suffix());
        StackTraceElement[] frames = error.getStackTrace();
        // Arrays.copyOf with the smaller length copies all frames of a short trace, say 10, and
        // only 24 of a longer one.
        safe.setStackTrace(Arrays.copyOf(frames, Math.min(24, frames.length)));
        return safe;
    }

    public DiagnosticFields addTo(DiagnosticFields fields) {
        if (this != NONE) fields.putString("document_zip", details);
        return fields;
    }

    public String suffix() {
        return this == NONE ? "" : details;
    }
}
