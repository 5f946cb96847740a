/*
 * Reports why a cell range of a conditional format or data feature failed to parse. It records the
 * Reason, whether the text was a single range or a list, which reference failed and a character
 * position and count. It extends IllegalArgumentException, so handlers for that type also catch
 * it, and find recovers it from a wrapping exception.
 */
package net.telrario.office.util;

/** A cell range of a conditional format or data feature that could not be parsed. */
public class FeatureRangeException extends IllegalArgumentException {
    public enum Reason { MISSING_COLUMN, COLUMN_OUT_OF_RANGE, MISSING_ROW, ROW_OUT_OF_RANGE, UNSUPPORTED_SEPARATOR,
        EXTRA_RANGE_SEPARATOR, REVERSED_BOUNDS, MULTIPLE_RANGES, MISSING_SEPARATOR }

    /** SINGLE one range, SQREF a space-separated list. */
    public enum Mode { SINGLE, SQREF }

    private final Reason reason;
    private final Mode mode;
    /**
     * Stored as given, with no bounds check. The message carries only the reason, so these values
     * reach callers only through the getters.
     */
    private final int referenceIndex, characterOffset, characterCount;

    public FeatureRangeException(Reason reason, Mode mode, int referenceIndex, int characterOffset, int characterCount) {
        super("Invalid feature range: " + reason);
        this.reason = reason;
        this.mode = mode;
        this.referenceIndex = referenceIndex;
        this.characterOffset = characterOffset;
        this.characterCount = characterCount;
    }

    /**
     * Inspects at most 32 exceptions along the cause chain and returns the first instance, or
     * null.
     */
    public static FeatureRangeException find(Throwable throwable) {
        for (int depth = 0; throwable != null && depth < 32; depth++, throwable = throwable.getCause()) {
            if (throwable instanceof FeatureRangeException) return (FeatureRangeException) throwable;
        }
        return null;
    }

    public Reason getReason() { return reason; }

    public Mode getMode() { return mode; }

    public int getReferenceIndex() { return referenceIndex; }

    public int getCharacterOffset() { return characterOffset; }

    public int getCharacterCount() { return characterCount; }
}
