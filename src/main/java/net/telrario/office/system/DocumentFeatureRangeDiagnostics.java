/*
 * Extracts worksheet feature-range failure details from a throwable for crash reports, both as
 * report fields through addTo and as a message suffix through suffix. from yields data only for
 * failures classified as PARSE that carry a FeatureRangeException; every other throwable gets the
 * shared NONE. safeForLogging replaces such a throwable with a plain RuntimeException whose
 * message holds only these values plus limit diagnostics, and whose stack is the original's first
 * 24 frames.
 */
package net.telrario.office.system;

import java.util.Arrays;

import net.telrario.office.util.FeatureRangeException;

import unnamed.DiagnosticFields;

final class DocumentFeatureRangeDiagnostics {
    /**
     * Sentinel for no data: suffix recognises it by identity and prints nothing, but addTo still
     * writes its "unknown" and -1 values.
     */
    static final DocumentFeatureRangeDiagnostics NONE = new DocumentFeatureRangeDiagnostics("unknown", "unknown", -1, -1, -1);

    public static DocumentFeatureRangeDiagnostics from(Throwable throwable) {
        // Classification is always done as the reader phase, wherever the failure happened.
        if (DocumentFailure.classify(throwable, true) != DocumentFailure.PARSE) return NONE;
        FeatureRangeException exception = FeatureRangeException.find(throwable);
        if (exception == null) return NONE;
        return new DocumentFeatureRangeDiagnostics(reason(exception.getReason()),
                exception.getMode() == FeatureRangeException.Mode.SINGLE ? "single" : exception.getMode() == FeatureRangeException.Mode.SQREF ? "sqref" : "unknown",
                exception.getReferenceIndex(), exception.getCharacterOffset(), exception.getCharacterCount());
    }

    /**
     * Maps each listed reason to a fixed lowercase key; any other reason value falls back to
     * "invalid_reference".
     */
    private static String reason(FeatureRangeException.Reason reason) {
        switch (reason) {
            case MISSING_COLUMN: return "missing_column";
            case COLUMN_OUT_OF_RANGE: return "column_out_of_range";
            case MISSING_ROW: return "missing_row";
            case ROW_OUT_OF_RANGE: return "row_out_of_range";
            case UNSUPPORTED_SEPARATOR: return "unsupported_separator";
            case EXTRA_RANGE_SEPARATOR: return "extra_range_separator";
            case REVERSED_BOUNDS: return "reversed_bounds";
            case MULTIPLE_RANGES: return "multiple_ranges";
            case MISSING_SEPARATOR: return "missing_separator";
            default: return "invalid_reference";
        }
    }

    public static Throwable safeForLogging(Throwable throwable) {
        // Throwables without a feature-range exception are returned unchanged. Otherwise the
        // original is not attached as the cause, so only the diagnostic values reach the log. If
        // classification is not PARSE, from returns NONE, and the message carries just the prefix
        // and the limit suffix.
        if (FeatureRangeException.find(throwable) == null) return throwable;
        Throwable safe = new RuntimeException("Office worksheet feature range failed" + from(throwable).suffix()
                + DocumentLimitDiagnostics.from(throwable).suffix());
        StackTraceElement[] stack = throwable.getStackTrace();
        safe.setStackTrace(Arrays.copyOf(stack, Math.min(24, stack.length)));
        return safe;
    }

    final String reason;
    final String mode;
    final int referenceIndex;
    final int characterOffset;
    final int characterCount;

    private DocumentFeatureRangeDiagnostics(String reason, String mode, int referenceIndex, int characterOffset, int characterCount) {
        this.reason = reason;
        this.mode = mode;
        this.referenceIndex = referenceIndex;
        this.characterOffset = characterOffset;
        this.characterCount = characterCount;
    }

    public DiagnosticFields addTo(DiagnosticFields fields) {
        fields.putString("document_worksheet_feature_range_reason", reason);
        fields.putString("document_worksheet_feature_range_mode", mode);
        fields.putLong(referenceIndex, "document_worksheet_feature_range_index");
        fields.putLong(characterOffset, "document_worksheet_feature_range_offset");
        fields.putLong(characterCount, "document_worksheet_feature_range_chars");
        return fields;
    }

    public String suffix() {
        if (this == NONE) return "";
        return "; worksheet_feature_range_reason=" + reason + "; worksheet_feature_range_mode=" + mode
                + "; worksheet_feature_range_index=" + referenceIndex + "; worksheet_feature_range_offset=" + characterOffset
                + "; worksheet_feature_range_chars=" + characterCount;
    }
}
