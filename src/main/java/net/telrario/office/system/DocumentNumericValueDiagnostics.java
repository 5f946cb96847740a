/*
 * Describes a failed numeric value parse as a reason string plus character and digit counts. from
 * fills them only when classify reports PARSE and an XlsxNumericValueException is found; otherwise
 * it uses the NONE sentinel with -1 counts. safeForLogging and addTo expose the same values as a
 * message suffix and as structured fields.
 */
package net.telrario.office.system;

import java.util.Arrays;

import net.telrario.office.util.XlsxNumericValueException;

import unnamed.DiagnosticFields;

final class DocumentNumericValueDiagnostics {
    static final DocumentNumericValueDiagnostics NONE =
            new DocumentNumericValueDiagnostics("unknown", -1, -1);

    final String reason;
    final int characterCount;
    final int digitCount;

    private DocumentNumericValueDiagnostics(String reason, int characterCount,
                                            int digitCount) {
        this.reason = reason;
        this.characterCount = characterCount;
        this.digitCount = digitCount;
    }

    public static DocumentNumericValueDiagnostics from(Throwable error) {
        // Classification is checked first, so a numeric exception inside a failure classified as
        // something else yields NONE.
        if (DocumentFailure.classify(error, true) != DocumentFailure.PARSE) return NONE;
        XlsxNumericValueException failure = XlsxNumericValueException.find(error);
        if (failure == null) return NONE;
        return new DocumentNumericValueDiagnostics(reason(failure.getReason()),
                failure.getCharacterCount(), failure.getDigitCount());
    }

    /**
     * Any reason other than the four listed constants is reported as "invalid_lexical".
     */
    private static String reason(XlsxNumericValueException.Reason reason) {
        switch (reason) {
            case EMPTY:
                return "empty";
            case NON_FINITE:
                return "non_finite";
            case OVERFLOW:
                return "overflow";
            case UNDERFLOW:
                return "underflow";
            default:
                return "invalid_lexical";
        }
    }

    public static Throwable safeForLogging(Throwable error) {
        if (XlsxNumericValueException.find(error) == null) return error;
        RuntimeException safe = new RuntimeException(
                "Office numeric value parse failed" + from(error).suffix());
        StackTraceElement[] frames = error.getStackTrace();
        // Copies at most 24 frames of the outer throwable, and the replacement carries no cause.
        safe.setStackTrace(Arrays.copyOf(frames, Math.min(24, frames.length)));
        return safe;
    }

    public DiagnosticFields addTo(DiagnosticFields fields) {
        fields.putString("document_xlsx_numeric_reason", reason);
        // putNumber takes the value before the key.
        fields.putNumber(characterCount, "document_xlsx_numeric_character_count");
        fields.putNumber(digitCount, "document_xlsx_numeric_digit_count");
        return fields;
    }

    public String suffix() {
        // For an overflow on a 400-character value with 380 digits this gives ";
        // xlsx_numeric_reason=overflow; xlsx_numeric_character_count=400;
        // xlsx_numeric_digit_count=380".
        if (this == NONE) return "";
        return "; xlsx_numeric_reason=" + reason
                + "; xlsx_numeric_character_count=" + characterCount
                + "; xlsx_numeric_digit_count=" + digitCount;
    }
}
