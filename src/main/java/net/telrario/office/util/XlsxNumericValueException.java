/*
 * Reports a numeric cell text that failed to parse, with a Reason and character and digit counts.
 * It extends NumberFormatException, so existing handlers around number parsing catch it too. The
 * message holds only the reason, and find walks a cause chain at most 32 deep to recover it.
 */
package net.telrario.office.util;

/** A cell's number text that is not a finite number in range. */
public class XlsxNumericValueException extends NumberFormatException {
    public enum Reason { EMPTY, INVALID_LEXICAL, NON_FINITE, OVERFLOW, UNDERFLOW }

    private final Reason reason;
    private final int characterCount, digitCount;

    public XlsxNumericValueException(Reason reason, int characterCount, int digitCount) {
        super("Invalid numeric cell value: " + reason);
        this.reason = reason;
        this.characterCount = characterCount;
        this.digitCount = digitCount;
    }

    public static XlsxNumericValueException find(Throwable throwable) {
        for (int depth = 0; throwable != null && depth < 32; depth++, throwable = throwable.getCause()) {
            if (throwable instanceof XlsxNumericValueException) return (XlsxNumericValueException) throwable;
        }
        return null;
    }

    public Reason getReason() { return reason; }

    public int getCharacterCount() { return characterCount; }

    public int getDigitCount() { return digitCount; }
}
