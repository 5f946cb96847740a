/*
 * Converts the text of a shared string reference into a table index, either from a whole String
 * through parse or from character ranges through append followed by index. Short all-digit text
 * takes an exact integer path. Everything else goes through a small grammar that allows
 * surrounding whitespace and one leading sign. Results below zero mark unusable input, and
 * magnitudes of 8000000 or more are reported to ErrorLog and turned into 0.
 */
package net.telrario.office.fc.xls.Reader;

import net.telrario.office.util.DocumentReadLimitException;

import unnamed.ErrorLog;

public final class XlsxSharedStringIndex {
    public static final int INVALID_SYNTAX = -1;
    /**
     * Returned for a negative nonzero value; since it is private, outside callers see it only as a
     * value below zero that differs from INVALID_SYNTAX.
     */
    private static final int NEGATIVE_REFERENCE = -2;
    private boolean sign;
    private boolean negative;
    private boolean digits;
    private boolean trailing;
    private boolean invalid;
    private long magnitude;

    private void append(char value) {
        // Whitespace before anything is ignored, whitespace after digits ends the number, and
        // whitespace right after a sign invalidates it, so "- 5" is rejected and " 5 " gives 5.
        if (value == ' ' || value == '\t' || value == '\r' || value == '\n') {
            if (digits) {
                trailing = true;
            } else if (sign) {
                invalid = true;
            }
            return;
        }
        if (!sign && !digits && (value == '+' || value == '-')) {
            sign = true;
            negative = value == '-';
            return;
        }
        // Character.digit accepts any Unicode decimal digit, not only ASCII.
        int digit = Character.digit(value, 10);
        if (trailing || digit < 0) {
            invalid = true;
            return;
        }
        // Because the magnitude stays clamped at Long.MAX_VALUE, a very long digit string still
        // reaches checkedMagnitude and is reported as over the limit.
        digits = true;
        // saturate instead of overflowing
        magnitude = magnitude > (Long.MAX_VALUE - digit) / 10L
                ? Long.MAX_VALUE : magnitude * 10L + digit;
    }

    private static int checkedMagnitude(final long value) {
        // Values from 0 to 7999999 pass through. Larger ones are logged and mapped to 0, which
        // callers cannot tell apart from a real index 0.
        if (value < 8000000L) {
            return (int)value;
        }
        ErrorLog.report(
                new DocumentReadLimitException(
                        DocumentReadLimitException.Kind.XLSX_SHARED_STRING_INDEX, value,
                        7999999L
                )
        );
        return 0;
    }

    /** Parses a shared string index; returns INVALID_SYNTAX or NEGATIVE_REFERENCE when unusable. */
    public static int parse(final String value) {
        // Nine digits cannot overflow an int, so "123" returns 123 here, while " 123" or "+1"
        // break out and use the incremental parser.
        if (!value.isEmpty() && value.length() <= 9) {
            int exact = 0;
            for(int i = 0; i < value.length(); ++i) {
                char digit = value.charAt(i);
                if (digit < '0' || digit > '9') {
                    break;
                }
                exact = exact * 10 + digit - '0';
                if (i == value.length() - 1) {
                    return checkedMagnitude(exact);
                }
            }
        }
        XlsxSharedStringIndex parser = new XlsxSharedStringIndex();
        // Stops at the first invalid character, since later characters cannot change the result.
        for(int i = 0; i < value.length() && !parser.invalid; ++i) {
            parser.append(value.charAt(i));
        }
        return parser.index();
    }

    public int index() {
        if (!digits || invalid) {
            return INVALID_SYNTAX;
        }
        // A minus sign on zero is allowed, so "-0" yields index 0.
        if (negative && magnitude != 0L) {
            return NEGATIVE_REFERENCE;
        }
        return checkedMagnitude(magnitude);
    }

    public void reset() {
        invalid = false;
        trailing = false;
        digits = false;
        negative = false;
        sign = false;
        magnitude = 0L;
    }

    /** Applies the same incremental grammar used by {@link #parse(String)}. */
    public void append(final char[] text, final int start, final int length) {
        int end = start + length;
        for(int i = start; i < end && !invalid; ++i) {
            append(text[i]);
        }
    }
}
