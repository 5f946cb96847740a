/*
 * Condenses a sheet print-paging failure into fixed diagnostic values. from reads the reason, body
 * width, body height and advanced flag off a SheetPageProgressException. addTo writes those values
 * into a DiagnosticFields map, and suffix appends them to a message. safeForLogging uses from and
 * suffix to replace such an error with a new RuntimeException that carries only that summary.
 */
package net.telrario.office.system;

import java.util.Arrays;
import java.util.HashMap;

import net.telrario.office.util.SheetPageProgressException;

import unnamed.DiagnosticFields;

/**
 * Diagnostic fields for sheet print paging geometry.
 */
public final class DocumentSheetProgressDiagnostics {

    /**
     * Placeholder meaning "no fields"; suffix tests for it by reference.
     */
    static final DocumentSheetProgressDiagnostics NONE =
            new DocumentSheetProgressDiagnostics("unknown", null, null, "unknown");

    final String reason;
    final Double bodyWidth;
    final Double bodyHeight;
    final String bodyAdvanced;

    private DocumentSheetProgressDiagnostics(String reason, Double bodyWidth,
            Double bodyHeight, String bodyAdvanced) {
        this.reason = reason;
        this.bodyWidth = bodyWidth;
        this.bodyHeight = bodyHeight;
        this.bodyAdvanced = bodyAdvanced;
    }

    /**
     * NaN and both infinities become null, which addTo and suffix print as "unknown".
     */
    private static Double finite(double value) {
        return Double.isNaN(value) || Double.isInfinite(value) ? null : value;
    }

    public static DocumentSheetProgressDiagnostics from(Throwable error, boolean office2007Plus) {
        DocumentFailure category = DocumentFailure.classify(error, office2007Plus);
        // Other failure categories yield NONE even when a SheetPageProgressException is present.
        if (category != DocumentFailure.PARSE && category != DocumentFailure.RENDER) return NONE;
        SheetPageProgressException geometryError = SheetPageProgressException.find(error);
        if (geometryError == null) return NONE;
        return new DocumentSheetProgressDiagnostics(safeReason(geometryError.getReason()),
                finite(geometryError.getBodyWidth()), finite(geometryError.getBodyHeight()),
                Boolean.toString(geometryError.isBodyAdvanced()));
    }

    public static Throwable safeForLogging(Throwable error, boolean office2007Plus) {
        // When find locates nothing, the same error object is returned.
        if (SheetPageProgressException.find(error) == null) return error;
        // The replacement has no cause. If from gives NONE, its message is just "Invalid sheet
        // print geometry." with nothing after it.
        Throwable safe = new RuntimeException("Invalid sheet print geometry."
                + from(error, office2007Plus).suffix());
        // At most the first 24 frames are kept, so a 10-frame trace is copied whole.
        safe.setStackTrace(Arrays.copyOf(error.getStackTrace(),
                Math.min(24, error.getStackTrace().length)));
        return safe;
    }

    /**
     * Null and any unlisted constant map to "unknown", so reason is always one of three strings.
     */
    private static String safeReason(SheetPageProgressException.Reason reason) {
        if (reason == null) return "unknown";
        switch (reason) {
            case NO_SAFE_PROGRESS: return "no_safe_progress";
            case NO_BODY_SPACE: return "no_body_space";
            default: return "unknown";
        }
    }

    public DiagnosticFields addTo(DiagnosticFields diagnostics) {
        diagnostics.putString("document_sheet_progress_reason", reason);
        HashMap values = diagnostics.values;
        diagnostics.putString("document_sheet_progress_body_advanced", bodyAdvanced);
        // Known sizes go straight into the values map as Double.toString text, while missing ones
        // go through putString as "unknown".
        if (bodyWidth == null) diagnostics.putString("document_sheet_progress_body_width", "unknown");
        else values.put("document_sheet_progress_body_width", Double.toString(bodyWidth));
        if (bodyHeight == null) diagnostics.putString("document_sheet_progress_body_height", "unknown");
        else values.put("document_sheet_progress_body_height", Double.toString(bodyHeight));
        return diagnostics;
    }

    public String suffix() {
        // Example: reason no_body_space, width 500.0, height null and advanced false give ";
        // sheet_progress_reason=no_body_space; sheet_progress_body_width=500.0;
        // sheet_progress_body_height=unknown; sheet_progress_body_advanced=false".
        if (this == NONE) return "";
        StringBuilder out = new StringBuilder()
                .append("; sheet_progress_reason=").append(reason)
                .append("; sheet_progress_body_width=")
                .append(bodyWidth == null ? "unknown" : bodyWidth)
                .append("; sheet_progress_body_height=")
                .append(bodyHeight == null ? "unknown" : bodyHeight)
                .append("; sheet_progress_body_advanced=").append(bodyAdvanced);
        return out.toString();
    }
}
