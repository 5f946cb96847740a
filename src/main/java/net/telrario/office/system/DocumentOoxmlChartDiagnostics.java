/*
 * Captures the details of an OoxmlChartReferenceException: a reason, a sheet count and an optional
 * source state. from passes native64 to classify and accepts PARSE or RENDER failures that carry
 * such an exception; other cases get NONE. safeForLogging joins this suffix with the limit
 * diagnostics' suffix in a fixed-phrase message, and addTo writes the reason and sheet count but
 * not the source state.
 */
package net.telrario.office.system;

import java.util.Arrays;

import net.telrario.office.util.OoxmlChartReferenceException;

import unnamed.DiagnosticFields;

final class DocumentOoxmlChartDiagnostics {
    static final DocumentOoxmlChartDiagnostics NONE =
            new DocumentOoxmlChartDiagnostics("unknown", -1, "");

    final String reason;
    final int sheetCount;
    final String sourceState;

    private DocumentOoxmlChartDiagnostics(String reason, int sheetCount,
                                          String sourceState) {
        this.reason = reason;
        this.sheetCount = sheetCount;
        this.sourceState = sourceState;
    }

    public static DocumentOoxmlChartDiagnostics from(Throwable error, boolean native64) {
        DocumentFailure failure = DocumentFailure.classify(error, native64);
        // Unlike the other diagnostics in this package, render failures qualify too.
        if (failure != DocumentFailure.PARSE && failure != DocumentFailure.RENDER) {
            return NONE;
        }
        OoxmlChartReferenceException chart =
                OoxmlChartReferenceException.find(error);
        if (chart == null) return NONE;
        return new DocumentOoxmlChartDiagnostics(safeReason(chart.getReason()),
                chart.getSheetCount(), safeSourceState(chart.getSourceState()));
    }

    public static Throwable safeForLogging(Throwable error, boolean native64) {
        if (OoxmlChartReferenceException.find(error) == null) return error;
        RuntimeException safe = new RuntimeException(
                "Office OOXML chart reference failed" + from(error, native64).suffix()
                        + DocumentLimitDiagnostics.from(error).suffix());
        StackTraceElement[] frames = error.getStackTrace();
        // Copies no more than the first 24 outer frames and leaves the replacement without a
        // cause.
        safe.setStackTrace(Arrays.copyOf(frames, Math.min(24, frames.length)));
        return safe;
    }

    private static String safeReason(OoxmlChartReferenceException.Reason reason) {
        switch (reason) {
            case EXTERNAL_WORKBOOK:
                return "external_workbook";
            case MISSING_SHEET:
                return "missing_sheet";
            case NO_SOURCE_WORKBOOK:
                return "no_source_workbook";
            case AMBIGUOUS_REFERENCE:
                return "ambiguous_reference";
            default:
                return "invalid_reference";
        }
    }

    private static String safeSourceState(OoxmlChartReferenceException.SourceState state) {
        switch (state) {
            case NOT_FOUND:
                return "not_found";
            case NOT_LOADED:
                return "not_loaded";
            case FAILED:
                return "failed";
            case CHART_SHEET:
                return "chart_sheet";
            case WRONG_WORKBOOK:
                return "wrong_workbook";
            // Unlisted states map to the empty string, which suffix treats as having no state and
            // leaves out.
            default:
                return "";
        }
    }

    public DiagnosticFields addTo(DiagnosticFields fields) {
        fields.putString("document_ooxml_chart_reference_reason", reason);
        fields.putNumber(sheetCount, "document_ooxml_chart_reference_sheet_count");
        return fields;
    }

    public String suffix() {
        if (this == NONE) return "";
        return "; ooxml_chart_reference_reason=" + reason
                + "; ooxml_chart_reference_sheet_count=" + sheetCount
                + (sourceState.isEmpty()
                ? ""
                : "; ooxml_chart_reference_source_state=" + sourceState);
    }
}
