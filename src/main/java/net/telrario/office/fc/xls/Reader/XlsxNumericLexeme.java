/*
 * Classifies numeric cell text one character at a time, so it can take either a whole string or
 * successive character ranges from a streaming parser. Each append moves a small state machine
 * forward. After the last character, lexicalReason maps the final state to empty, non-finite,
 * malformed or acceptable (null), and digitCount and hasNonzeroMantissa give the details callers
 * need for overflow and underflow reports. The accepted finite shape is an optional sign, then
 * digits with an optional point and at least one digit in all, then an optional exponent. Signed
 * INF and Infinity, and unsigned NaN, are recognised as non-finite.
 */
package net.telrario.office.fc.xls.Reader;

import net.telrario.office.util.XlsxNumericValueException;

final class XlsxNumericLexeme {
    /**
     * The states from START to EXP_DIGITS follow the finite grammar, INITIAL_I, SPECIAL_SUFFIX and
     * SPECIAL_DONE follow the non-finite words, and INVALID is never left.
     */
    private enum State {
        START, SIGN, INTEGER, POINT, FRACTION, EXPONENT, EXP_SIGN, EXP_DIGITS, INITIAL_I, SPECIAL_SUFFIX, SPECIAL_DONE, INVALID
    }

    private State state = State.START;
    /**
     * True once any digit before the exponent is not '0'; exponent digits never touch it, so "0e5"
     * leaves it false while "1e-400" sets it.
     */
    private boolean nonzeroMantissa;
    /**
     * Set by whitespace after the first significant character; any later non-space then makes the
     * text invalid, so "1 " is accepted but "1 2" is not.
     */
    private boolean trailingSpace;
    private int suffixPosition;
    /**
     * Counts every ASCII digit appended, including exponent digits and digits seen after the text
     * became invalid.
     */
    private int digits;
    private String suffix;

    public XlsxNumericLexeme() {
    }

    private void beginSuffix(String nextSuffix) {
        state = State.SPECIAL_SUFFIX;
        suffix = nextSuffix;
        suffixPosition = 0;
    }

    /**
     * Returns false for null. Empty or all-whitespace text also returns false, because it ends in
     * START, which lexicalReason classes as EMPTY.
     */
    public static boolean isInvalidLexical(final String value) {
        if (value == null) {
            return false;
        }
        XlsxNumericLexeme lexeme = new XlsxNumericLexeme();
        for(int i = 0; i < value.length(); i++) {
            lexeme.append(value.charAt(i));
        }
        return lexeme.isInvalidLexical();
    }

    public void append(char current) {
        boolean digit = current >= '0' && current <= '9';
        // Counted before the INVALID check so that digitCount covers the whole input, not just the
        // well-formed prefix.
        if (digit) {
            digits++;
        }
        if (state == State.INVALID) {
            return;
        }
        // Leading whitespace is skipped without leaving START, so " 12" is read like "12".
        if (current == ' ' || current == '\t' || current == '\r' || current == '\n') {
            if (state != State.START) {
                trailingSpace = true;
            }
            return;
        }
        if (trailingSpace) {
            state = State.INVALID;
            return;
        }
        switch (state) {
            case START:
                if (current == '+' || current == '-') {
                    state = State.SIGN;
                    return;
                }
                if (current == 'I') {
                    state = State.INITIAL_I;
                    return;
                }
                // Only START has an N branch, so "-NaN" ends up INVALID while "-INF" is accepted.
                if (current == 'N') {
                    beginSuffix("aN");
                    return;
                }
                if (current == '.') {
                    state = State.POINT;
                    return;
                }
                if (digit) {
                    state = State.INTEGER;
                    nonzeroMantissa = current != '0';
                    return;
                }
                break;
            case SIGN:
                if (current == 'I') {
                    state = State.INITIAL_I;
                    return;
                }
                if (current == '.') {
                    state = State.POINT;
                    return;
                }
                if (digit) {
                    state = State.INTEGER;
                    nonzeroMantissa = current != '0';
                    return;
                }
                break;
            // There is no break after the point check: INTEGER falls through to the FRACTION
            // rules, so digits and e/E are handled once for both parts of the mantissa. For
            // example, "12.5e3" goes through INTEGER, FRACTION, EXPONENT and EXP_DIGITS.
            case INTEGER:
                if (current == '.') {
                    state = State.FRACTION;
                    return;
                }
            case FRACTION:
                if (digit) {
                    nonzeroMantissa |= current != '0';
                    return;
                }
                if (current == 'e' || current == 'E') {
                    state = State.EXPONENT;
                    return;
                }
                break;
            // A point with no digit before it needs a digit after it, so "." alone ends in POINT
            // and is malformed, while "1." ends in FRACTION and is accepted.
            case POINT:
                if (digit) {
                    state = State.FRACTION;
                    nonzeroMantissa = current != '0';
                    return;
                }
                break;
            // EXPONENT falls through to EXP_SIGN, so "1e5" and "1e+5" both reach EXP_DIGITS; a
            // bare "1e" or "1e+" ends in a state that is not accepted.
            case EXPONENT:
                if (current == '+' || current == '-') {
                    state = State.EXP_SIGN;
                    return;
                }
            case EXP_SIGN:
                if (digit) {
                    state = State.EXP_DIGITS;
                    return;
                }
            case EXP_DIGITS:
                if (digit) {
                    return;
                }
                break;
            // After I, "N" expects the rest of "INF" and "n" expects the rest of "Infinity";
            // matching is case-sensitive.
            case INITIAL_I:
                if (current == 'N') {
                    beginSuffix("F");
                    return;
                }
                if (current == 'n') {
                    beginSuffix("finity");
                    return;
                }
                break;
            case SPECIAL_SUFFIX:
                // On a mismatch the state becomes INVALID. Once in SPECIAL_DONE, any further
                // non-space character falls to default and invalidates, so "INFx" is malformed.
                if (current == suffix.charAt(suffixPosition++)) {
                    if (suffixPosition == suffix.length()) {
                        state = State.SPECIAL_DONE;
                    }
                    return;
                }
                break;
            default:
                break;
        }
        state = State.INVALID;
    }

    public int digitCount() {
        return digits;
    }

    public boolean hasNonzeroMantissa() {
        return nonzeroMantissa;
    }

    /**
     * Returns null only when the text is a complete finite literal ready for the double parser.
     * START covers empty and whitespace-only input, while SIGN, POINT, EXPONENT, EXP_SIGN,
     * INITIAL_I, a partial suffix and INVALID all count as malformed.
     */
    public XlsxNumericValueException.Reason lexicalReason() {
        switch (state) {
            case START:
                return XlsxNumericValueException.Reason.EMPTY;
            case INTEGER:
            case FRACTION:
            case EXP_DIGITS:
                return null;
            case SPECIAL_DONE:
                return XlsxNumericValueException.Reason.NON_FINITE;
            default:
                return XlsxNumericValueException.Reason.INVALID_LEXICAL;
        }
    }

    /**
     * Must be called before an instance is reused for another value, since every field carries
     * over between appends.
     */
    public void reset() {
        state = State.START;
        nonzeroMantissa = false;
        trailingSpace = false;
        suffixPosition = 0;
        digits = 0;
        suffix = null;
    }

    /**
     * Returns whether the finite-number grammar found a value that
     * should be classified as malformed before finite overflow or underflow.
     */
    public boolean isInvalidLexical() {
        return lexicalReason() == XlsxNumericValueException.Reason.INVALID_LEXICAL;
    }

    /**
     * Feeds ch[start] through ch[start + length - 1]; calling it with successive ranges gives the
     * same result as one call over the joined text.
     */
    public void append(char[] ch, int start, int length) {
        int end = start + length;
        for(int i = start; i < end; i++) {
            append(ch[i]);
        }
    }
}
