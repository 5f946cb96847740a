/*
 * Reduces a failure to one line of embedded-chart text when EmbeddedChartReadException.find yields
 * a match, and to the shared NONE otherwise. from builds that text; suffix appends it to log
 * messages, addTo stores it under a single report key, and safeForLogging puts it in a new
 * exception that is logged in place of the failure.
 */
package net.telrario.office.system;

import java.util.Arrays;

import unnamed.DiagnosticFields;

/** The embedded chart failure of a failure, as log text and report fields; NONE when the failure has none. */
public final class DocumentEmbeddedChartDiagnostics {
    static final DocumentEmbeddedChartDiagnostics NONE = new DocumentEmbeddedChartDiagnostics("");
    final String details;

    private DocumentEmbeddedChartDiagnostics(String details) {
        this.details = details;
    }

    public static DocumentEmbeddedChartDiagnostics from(Throwable error) {
        net.telrario.office.util.EmbeddedChartReadException found = net.telrario.office.util.EmbeddedChartReadException.find(error);
        // Only the cause's simple class name is written, or none when there is no cause; e.g. an
        // IOException cause gives "; embedded_chart_cause=IOException".
        return found == null ? NONE : new DocumentEmbeddedChartDiagnostics("; embedded_chart_cause=" + (found.getCause() == null ? "none" : found.getCause().getClass().getSimpleName()));
    }

    public static Throwable safeForLogging(Throwable error) {
        DocumentEmbeddedChartDiagnostics diagnostics = from(error);
        if (diagnostics == NONE) return error;
        RuntimeException safe = new RuntimeException("Embedded chart read failed" + diagnostics.suffix());
        StackTraceElement[] frames = error.getStackTrace();
        safe.setStackTrace(Arrays.copyOf(frames, Math.min(24, frames.length)));
        return safe;
    }

    public DiagnosticFields addTo(DiagnosticFields fields) {
        if (this != NONE) fields.putString("document_embedded_chart", details);
        return fields;
    }

    public String suffix() {
        return this == NONE ? "" : details;
    }
}
