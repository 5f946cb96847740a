/*
 * Reduces a failure to worksheet cell-reference text when WorksheetCoordinateException.find yields
 * a match, and to the shared NONE otherwise. from builds the text once; suffix appends it to
 * messages, addTo stores it in report fields and safeForLogging carries it in a replacement
 * exception.
 */
package net.telrario.office.system;

import java.util.Arrays;

import unnamed.DiagnosticFields;

/** The worksheet cell reference problem of a failure, as log text and report fields; NONE when the failure has none. */
public final class DocumentWorksheetCoordinateDiagnostics {
    static final DocumentWorksheetCoordinateDiagnostics NONE = new DocumentWorksheetCoordinateDiagnostics("");
    final String details;

    private DocumentWorksheetCoordinateDiagnostics(String details) {
        this.details = details;
    }

    public static DocumentWorksheetCoordinateDiagnostics from(Throwable error) {
        net.telrario.office.util.WorksheetCoordinateException found = net.telrario.office.util.WorksheetCoordinateException.find(error);
        // e.g. cell ordinal 4 and character offset 2 end the text with ";
        // worksheet_cell_ordinal=4; worksheet_character_offset=2".
        return found == null ? NONE : new DocumentWorksheetCoordinateDiagnostics("; worksheet_coordinate_reason=" + found.getReason() + "; worksheet_coordinate_stage=" + found.getStage() + "; worksheet_cell_ordinal=" + found.getCellOrdinal() + "; worksheet_character_offset=" + found.getCharacterOffset());
    }

    public static Throwable safeForLogging(Throwable error) {
        DocumentWorksheetCoordinateDiagnostics diagnostics = from(error);
        if (diagnostics == NONE) return error;
        RuntimeException safe = new RuntimeException("Worksheet cell reference rejected" + diagnostics.suffix());
        StackTraceElement[] frames = error.getStackTrace();
        // At most the first 24 frames of the original survive; its message and causes do not.
        safe.setStackTrace(Arrays.copyOf(frames, Math.min(24, frames.length)));
        return safe;
    }

    public DiagnosticFields addTo(DiagnosticFields fields) {
        // NONE leaves the fields as they are; either way the same object is returned so calls can
        // be chained.
        if (this != NONE) fields.putString("document_worksheet_coordinate", details);
        return fields;
    }

    public String suffix() {
        return this == NONE ? "" : details;
    }
}
