/*
 * Reduces a failure to Word line spacing text when WordLineSpacingException.find yields a match,
 * and to the shared NONE otherwise. from builds the text once; suffix, addTo and safeForLogging
 * each reuse it for log messages, report fields and a replacement exception.
 */
package net.telrario.office.system;

import java.util.Arrays;

import unnamed.DiagnosticFields;

/** The Word line spacing problem of a failure, as log text and report fields; NONE when the failure has none. */
public final class DocumentWordLineSpacingDiagnostics {
    static final DocumentWordLineSpacingDiagnostics NONE = new DocumentWordLineSpacingDiagnostics("");
    final String details;

    private DocumentWordLineSpacingDiagnostics(String details) {
        this.details = details;
    }

    public static DocumentWordLineSpacingDiagnostics from(Throwable error, boolean reader) {
        net.telrario.office.util.WordLineSpacingException found = net.telrario.office.util.WordLineSpacingException.find(error);
        // The attribute, rule and reason are written as their string forms, in that order, each
        // after its own key.
        return found == null ? NONE : new DocumentWordLineSpacingDiagnostics("; line_spacing_attribute=" + found.getAttribute() + "; line_spacing_rule=" + found.getRule() + "; line_spacing_reason=" + found.getReason());
    }

    public static Throwable safeForLogging(Throwable error, boolean reader) {
        DocumentWordLineSpacingDiagnostics diagnostics = from(error, reader);
        // Without a match the original error is returned unchanged, so a caller can always log the
        // result.
        if (diagnostics == NONE) return error;
        RuntimeException safe = new RuntimeException("Word line spacing rejected" + diagnostics.suffix());
        StackTraceElement[] frames = error.getStackTrace();
        safe.setStackTrace(Arrays.copyOf(frames, Math.min(24, frames.length)));
        return safe;
    }

    public DiagnosticFields addTo(DiagnosticFields fields) {
        if (this != NONE) fields.putString("document_word_line_spacing", details);
        return fields;
    }

    public String suffix() {
        return this == NONE ? "" : details;
    }
}
