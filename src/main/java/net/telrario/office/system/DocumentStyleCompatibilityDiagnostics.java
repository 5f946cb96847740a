/*
 * Reduces a failure to style-compatibility text when StyleCompatibilityException.find yields a
 * match, and to the shared NONE otherwise; callers recognise NONE by identity. The same text is
 * appended to messages by suffix, stored by addTo and carried by the exception that safeForLogging
 * builds.
 */
package net.telrario.office.system;

import java.util.Arrays;

import unnamed.DiagnosticFields;

/** The style compatibility problem of a failure, as log text and report fields; NONE when the failure has none. */
public final class DocumentStyleCompatibilityDiagnostics {
    static final DocumentStyleCompatibilityDiagnostics NONE = new DocumentStyleCompatibilityDiagnostics("");
    final String details;

    private DocumentStyleCompatibilityDiagnostics(String details) {
        this.details = details;
    }

    public static DocumentStyleCompatibilityDiagnostics from(Throwable error) {
        net.telrario.office.util.StyleCompatibilityException found = net.telrario.office.util.StyleCompatibilityException.find(error);
        // Four values in a fixed order; e.g. depth 12 and 3 namespaces end the text with ";
        // style_element_depth=12; style_namespace_count=3".
        return found == null ? NONE : new DocumentStyleCompatibilityDiagnostics("; style_compatibility_reason=" + found.getReason() + "; style_compatibility_stage=" + found.getStage() + "; style_element_depth=" + found.getElementDepth() + "; style_namespace_count=" + found.getNamespaceCount());
    }

    public static Throwable safeForLogging(Throwable error) {
        DocumentStyleCompatibilityDiagnostics diagnostics = from(error);
        if (diagnostics == NONE) return error;
        RuntimeException safe = new RuntimeException("Style compatibility check failed" + diagnostics.suffix());
        StackTraceElement[] frames = error.getStackTrace();
        // The new exception keeps at most the first 24 frames of the original and none of its
        // message or causes; a 40-frame trace keeps 24.
        safe.setStackTrace(Arrays.copyOf(frames, Math.min(24, frames.length)));
        return safe;
    }

    public DiagnosticFields addTo(DiagnosticFields fields) {
        if (this != NONE) fields.putString("document_style_compatibility", details);
        return fields;
    }

    public String suffix() {
        return this == NONE ? "" : details;
    }
}
