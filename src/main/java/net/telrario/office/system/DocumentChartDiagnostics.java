/*
 * Reduces a failure to resolve an XLS chart reference into labelled fields: a reason, reference
 * and sheet positions, and details of the formula token involved. The static from method
 * classifies the error using the caller's strict flag, and it builds an instance only for PARSE or
 * RENDER failures that contain a chart reference exception. suffix prints all seven fields, while
 * addTo records only the reason and the three index fields. safeForLogging adds the limit
 * diagnostics after the chart fields.
 */
package net.telrario.office.system;

import java.util.Arrays;

import net.telrario.office.util.XlsChartReferenceException;

import unnamed.DiagnosticFields;

final class DocumentChartDiagnostics {
    /**
     * Shared "no diagnostics" value, recognised by identity in suffix.
     */
    static final DocumentChartDiagnostics NONE =
            new DocumentChartDiagnostics(
                    "unknown", -1, -1, -1, "unknown", -1, -1);

    final String reason;
    final int referenceIndex;
    final int sheetIndex;
    final int sheetCount;
    final String tokenKind;
    final int tokenCount;
    final int tokenIndex;

    private DocumentChartDiagnostics(String reason,
                                     int referenceIndex,
                                     int sheetIndex,
                                     int sheetCount,
                                     String tokenKind,
                                     int tokenCount,
                                     int tokenIndex) {
        this.reason = reason;
        this.referenceIndex = referenceIndex;
        this.sheetIndex = sheetIndex;
        this.sheetCount = sheetCount;
        this.tokenKind = tokenKind;
        this.tokenCount = tokenCount;
        this.tokenIndex = tokenIndex;
    }

    /**
     * The strict flag only affects how the failure is classified; the chart exception is looked
     * for in the same way either way.
     */
    public static DocumentChartDiagnostics from(Throwable error, boolean strict) {
        DocumentFailure failure = DocumentFailure.classify(error, strict);
        if (failure != DocumentFailure.PARSE
                && failure != DocumentFailure.RENDER) {
            return NONE;
        }
        XlsChartReferenceException chart =
                XlsChartReferenceException.find(error);
        if (chart == null) {
            return NONE;
        }
        return new DocumentChartDiagnostics(
                safeReason(chart.getReason()),
                chart.getReferenceIndex(),
                chart.getSheetIndex(),
                chart.getSheetCount(),
                safeTokenKind(chart.getTokenKind()),
                chart.getTokenCount(),
                chart.getTokenIndex());
    }

    // Replaces the error with a summary carrying only the diagnostic fields and the first 24 frames.
    public static Throwable safeForLogging(Throwable error, boolean strict) {
        // Errors without a chart reference exception are returned unchanged.
        if (XlsChartReferenceException.find(error) == null) {
            return error;
        }
        // The message joins the chart fields and the limit fields, and either part is empty when
        // it has nothing to report. The new error has no cause, and its trace keeps at most 24
        // frames.
        Throwable safe = new RuntimeException(
                "Office XLS chart reference failed"
                        + from(error, strict).suffix()
                        + DocumentLimitDiagnostics.from(error).suffix());
        safe.setStackTrace(Arrays.copyOf(
                error.getStackTrace(), Math.min(24, error.getStackTrace().length)));
        return safe;
    }

    /**
     * Reasons other than the three listed are all reported as "invalid_reference".
     */
    private static String safeReason(XlsChartReferenceException.Reason reason) {
        switch (reason) {
            case EXTERNAL_WORKBOOK:  return "external_workbook";
            case AMBIGUOUS_REFERENCE: return "ambiguous_reference";
            case MISSING_SHEET:      return "missing_sheet";
            default:                 return "invalid_reference";
        }
    }

    /**
     * A null kind becomes "unknown", while the NULL enum constant becomes "null", so the two cases
     * stay apart in the output.
     */
    private static String safeTokenKind(XlsChartReferenceException.TokenKind kind) {
        if (kind == null) {
            return "unknown";
        }
        switch (kind) {
            case NULL:              return "null";
            case REF_3D:            return "ref_3d";
            case AREA_3D:           return "area_3d";
            case NAME_X:            return "name_x";
            case MEM_FUNC:          return "mem_func";
            case PARENTHESIS:       return "parenthesis";
            case UNION:             return "union";
            case DELETED_REF_3D:    return "deleted_ref_3d";
            case DELETED_AREA_3D:   return "deleted_area_3d";
            case LOCAL_REF:         return "local_ref";
            case LOCAL_AREA:        return "local_area";
            case LOCAL_NAME:        return "local_name";
            case OPERATOR:          return "operator";
            case OTHER:             return "other";
            default:                return "unknown";
        }
    }

    /**
     * The token kind, count and index are left out here and appear only in suffix.
     */
    public DiagnosticFields addTo(DiagnosticFields diagnostics) {
        diagnostics.putString("document_xls_chart_reference_reason", reason);
        diagnostics.putInt(referenceIndex, "document_xls_chart_reference_index");
        diagnostics.putInt(sheetIndex, "document_xls_chart_reference_sheet_index");
        diagnostics.putInt(sheetCount, "document_xls_chart_reference_sheet_count");
        return diagnostics;
    }

    public String suffix() {
        if (this == NONE) {
            return "";
        }
        return "; xls_chart_reference_reason=" + reason
                + "; xls_chart_reference_index=" + referenceIndex
                + "; xls_chart_reference_sheet_index=" + sheetIndex
                + "; xls_chart_reference_sheet_count=" + sheetCount
                + "; xls_chart_token_kind=" + tokenKind
                + "; xls_chart_token_count=" + tokenCount
                + "; xls_chart_token_index=" + tokenIndex;
    }
}
