/*
 * Decides whether a cell's cached value is usable and converts numeric text to a finite double,
 * classing failures by XlsxNumericValueException reasons. parseFinite takes a fast integer path
 * for short all-digit text. Anything else runs through XlsxNumericLexeme to reject empty,
 * malformed and non-finite input before Double.parseDouble is called, and the result is then
 * checked for overflow and underflow. The other helpers answer small questions about a cell's type
 * attribute and its character content.
 */
package net.telrario.office.fc.xls.Reader;

import net.telrario.office.ss.model.baseModel.Cell;
import net.telrario.office.util.XlsxNumericValueException;

final class XlsxNumericValue {
    static final class RecoveredFormulaCell extends Cell {
        public RecoveredFormulaCell() {
            super((short) 1);
        }
    }

    static final class UnusableNumericCell extends Cell {
        public UnusableNumericCell() {
            super((short) 1);
        }
    }

    private XlsxNumericValue() {
    }

    /**
     * Returns true for a present value that is either not numeric or parseable; for example, type
     * "s" with parseable false still returns true.
     */
    public static boolean hasCachedValue(String typeValue, boolean presence, boolean parseable) {
        return presence && (!isNumericType(typeValue) || parseable);
    }

    /**
     * Returns whether character content contains any character above space.
     */
    public static boolean hasNonBlankText(final CharSequence text) {
        if (text == null) {
            return false;
        }
        for(int i = 0; i < text.length(); ++i) {
            // Only characters above 0x20 count, so control characters are treated as blank along
            // with spaces.
            if (text.charAt(i) > 0x20) {
                return true;
            }
        }
        return false;
    }

    /**
     * At every call site below, the int passed on is the input length, not a parsed number.
     */
    private static XlsxNumericValueException invalid(XlsxNumericValueException.Reason reason, int value, int digitCount) {
        return new XlsxNumericValueException(reason, value, digitCount);
    }

    /**
     * Returns whether a raw numeric payload, ignoring surrounding XML whitespace,
     * is one of the non-finite literals NaN, INF or -INF.
     */
    public static boolean isNonFiniteLiteral(final String value) {
        if (value == null) {
            return false;
        }
        int start = 0;
        int end = value.length();
        // Only the four XML whitespace characters are trimmed, and the remaining match is
        // case-sensitive, so "nan", "+INF" and "Infinity" all return false.
        while(start < end && xmlSpace(value.charAt(start))) {
            start++;
        }
        while(end > start && xmlSpace(value.charAt(end - 1))) {
            end--;
        }
        int length = end - start;
        return (length == 3 && (value.startsWith("NaN", start) || value.startsWith("INF", start)))
                || (length == 4 && value.startsWith("-INF", start));
    }

    /**
     * Returns whether the cell type attribute denotes a numeric cell (absent or "n").
     */
    public static boolean isNumericType(String typeValue) {
        return typeValue == null || "n".equalsIgnoreCase(typeValue);
    }

    /**
     * Parses a finite number; when lenient, malformed text yields NaN instead of
     * an exception, while empty, non-finite and out-of-range values still fail.
     */
    public static double parseFinite(String value, boolean lenientContainer) {
        // A null value gives length -1, which skips both the fast path and the lexeme loop. The
        // lexeme stays in START, so null is rejected as EMPTY with length -1.
        int length = value == null ? -1 : value.length();
        // Nine digits is at most 999999999, which fits in an int, so "42" returns at once. Any
        // non-digit, including a sign or a space, leaves this loop and takes the full path.
        if (length > 0 && length <= 9) {
            int index = 0;
            int result = 0;
            while(index < length) {
                int digit = value.charAt(index) - '0';
                if (digit < 0 || digit > 9) {
                    break;
                }
                result = result * 10 + digit;
                if (++index == length) {
                    return result;
                }
            }
        }

        XlsxNumericLexeme lexeme = new XlsxNumericLexeme();
        for(int i = 0; i < length; i++) {
            lexeme.append(value.charAt(i));
        }

        XlsxNumericValueException.Reason reason = lexeme.lexicalReason();
        if (reason != null) {
            // Lenient mode softens only malformed text; EMPTY and NON_FINITE still throw.
            if (lenientContainer && reason == XlsxNumericValueException.Reason.INVALID_LEXICAL) {
                return Double.NaN;
            }
            throw invalid(reason, length, lexeme.digitCount());
        }

        double parsed;
        try {
            parsed = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            // Reached only if Double.parseDouble rejects text the lexeme accepted; it is handled
            // like malformed text.
            if (lenientContainer) {
                return Double.NaN;
            }
            throw invalid(XlsxNumericValueException.Reason.INVALID_LEXICAL, length, lexeme.digitCount());
        }
        // For example, "1e400" parses to infinity and is reported as OVERFLOW.
        if (Double.isNaN(parsed) || Double.isInfinite(parsed)) {
            throw invalid(XlsxNumericValueException.Reason.OVERFLOW, length, lexeme.digitCount());
        }
        // A zero result from a nonzero mantissa means the value was too small: "1e-400" throws
        // UNDERFLOW, while "0.0e-400" returns 0.0.
        if (parsed == 0.0d && lexeme.hasNonzeroMantissa()) {
            throw invalid(XlsxNumericValueException.Reason.UNDERFLOW, length, lexeme.digitCount());
        }
        return parsed;
    }

    /**
     * Returns whether the given character range contains any character above space.
     */
    public static boolean hasNonBlankText(final char[] text, final int start, final int length) {
        int end = start + length;
        for(int index = start; index < end; ++index) {
            if (text[index] > ' ') {
                return true;
            }
        }
        return false;
    }

    private static boolean xmlSpace(char value) {
        return value == ' ' || value == '\t' || value == '\r' || value == '\n';
    }

    /**
     * Uses the double grammar strictly and reports finite range failures.
     */
    public static double parseFinite(String value) {
        return parseFinite(value, false);
    }
}
