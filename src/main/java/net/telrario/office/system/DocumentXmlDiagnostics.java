/*
 * Reduces a failure to XML position text when MalformedXmlException.find yields a match, and to
 * the shared NONE otherwise. from builds the text once; suffix appends it to messages, addTo
 * stores it in report fields and safeForLogging carries it in a replacement exception.
 */
package net.telrario.office.system;

import java.util.Arrays;

import unnamed.DiagnosticFields;

/** The XML position and kind of a failure, as log text and report fields; NONE when the failure has none. */
public final class DocumentXmlDiagnostics {
    static final DocumentXmlDiagnostics NONE = new DocumentXmlDiagnostics("");
    final String details;

    private DocumentXmlDiagnostics(String details) {
        this.details = details;
    }

    public static DocumentXmlDiagnostics from(Throwable error) {
        net.telrario.office.fc.dom4j.io.MalformedXmlException found = net.telrario.office.fc.dom4j.io.MalformedXmlException.find(error);
        return found == null ? NONE : new DocumentXmlDiagnostics("; xml_stage=" + found.getStage().getDiagnosticValue() + "; xml_kind=" + found.getKind().getDiagnosticValue() + "; xml_line=" + found.getLineNumber() + "; xml_column=" + found.getColumnNumber());
    }

    public static Throwable safeForLogging(Throwable error) {
        DocumentXmlDiagnostics diagnostics = from(error);
        // Without a match the original error goes back unchanged.
        if (diagnostics == NONE) return error;
        RuntimeException safe = new RuntimeException("Malformed document XML" + diagnostics.suffix());
        StackTraceElement[] frames = error.getStackTrace();
        safe.setStackTrace(Arrays.copyOf(frames, Math.min(24, frames.length)));
        return safe;
    }

    public DiagnosticFields addTo(DiagnosticFields fields) {
        if (this != NONE) fields.putString("document_xml", details);
        return fields;
    }

    public String suffix() {
        return this == NONE ? "" : details;
    }
}
