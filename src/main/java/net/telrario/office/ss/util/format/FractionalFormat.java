/*
 * Formats a double as a fraction according to an Excel-style pattern such as # ?/? or ??/16. The
 * constructor parses the pattern once into three final settings: whether a whole-number part is
 * shown, a fixed denominator or zero, and the largest denominator allowed. format(double) reads
 * only these settings. A fixed denominator rounds the numerator directly, while a placeholder
 * denominator uses a bounded continued-fraction search and the result is reduced. Literal text
 * around the fraction only decides the mixed mode and is never written to the output.
 */
package net.telrario.office.ss.util.format;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppLogger;
import unnamed.ErrorReporter2;

/**
 * Renders formats such as {@code # ?/?} and {@code ??/16}. Arbitrary fixed
 * denominators are supported.
 */
public final class FractionalFormat extends Format {
    private static final int MAX_VARIABLE_DENOMINATOR = 9999;
    /**
     * Groups: 1 is the text before the numerator, 2 the numerator placeholders, 3 the denominator
     * placeholders or a literal positive integer, and 4 the trailing text. The pattern is matched
     * against the trimmed string.
     */
    private static final Pattern FRACTION_PATTERN = Pattern.compile("^(.*?)([0#?]+)\\s*/\\s*([0#?]+|[1-9][0-9]*)(.*?)$");

    private final String formatString;

    /**
     * True when the prefix holds a placeholder, such as the # in # ?/?.
     */
    private final boolean mixedFraction;
    /**
     * Holds the literal denominator, or 0 when the denominator is written as placeholders.
     */
    private final int fixedDenominator;

    private final int maxDenominator;

    public FractionalFormat(String formatString) {
        if (formatString == null) {
            ErrorReporter2.reportError("Fraction format must not be null");
            throw null;
        }
        this.formatString = formatString;

        Matcher matcher = FRACTION_PATTERN.matcher(formatString.trim());
        if (!matcher.matches()) {
            ErrorReporter2.reportError("Unsupported fraction format: " + formatString);
            throw null;
        }

        String prefix = matcher.group(1);
        String denominatorField = matcher.group(3);
        mixedFraction = containsPlaceholder(prefix);

        // A run of zeros such as 00 matches the placeholder alternative of group 3 but is all
        // digits, so it parses to 0 and is rejected below.
        if (isDigitsOnly(denominatorField)) {
            try {
                fixedDenominator = Integer.parseInt(denominatorField);
            } catch (NumberFormatException e) {
                AppLogger.logError("Invalid fixed denominator: " + formatString, e);
                throw null;
            }
            if (fixedDenominator <= 0) {
                ErrorReporter2.reportError("Denominator must be positive: " + formatString);
                throw null;
            }
            maxDenominator = fixedDenominator;
        } else {
            fixedDenominator = 0;
            // One placeholder allows denominators up to 9, two up to 99, and four or more up to
            // 9999.
            int digits = Math.min(4, denominatorField.length());
            maxDenominator = Math.min(MAX_VARIABLE_DENOMINATOR,
                    Math.max(1, (int) Math.pow(10, digits) - 1));
        }
    }

    // Best rational approximation via continued fractions, bounded by the maximum denominator.
    private static long[] approximate(double value, int maximumDenominator) {
        // From format, only zero reaches this branch because the value passed is absolute; it
        // yields 0/1.
        if (value <= 0) return new long[]{0, 1};

        long leftNumerator = 1;
        long leftDenominator = 0;
        long rightNumerator = 0;
        long rightDenominator = 1;
        double remainder = value;

        while (true) {
            long whole = (long) Math.floor(remainder);
            long numerator = whole * leftNumerator + rightNumerator;
            long denominator = whole * leftDenominator + rightDenominator;
            // When the next convergent's denominator is too large, the result is either the last
            // convergent or the largest semiconvergent that fits. The closer one wins, and a tie
            // goes to the convergent. leftDenominator is 0 only before the first convergent has
            // been stored.
            if (denominator > maximumDenominator) {
                if (leftDenominator == 0) {
                    return new long[]{Math.round(value * maximumDenominator), maximumDenominator};
                }
                long wholeStep = (maximumDenominator - rightDenominator) / leftDenominator;
                long semiNumerator = wholeStep * leftNumerator + rightNumerator;
                long semiDenominator = wholeStep * leftDenominator + rightDenominator;
                double semiError = Math.abs(value - (double) semiNumerator / semiDenominator);
                double leftError = Math.abs(value - (double) leftNumerator / leftDenominator);
                return leftError <= semiError
                        ? new long[]{leftNumerator, leftDenominator}
                        : new long[]{semiNumerator, semiDenominator};
            }

            rightNumerator = leftNumerator;
            rightDenominator = leftDenominator;
            leftNumerator = numerator;
            leftDenominator = denominator;

            double fraction = remainder - whole;
            // Stops on an exact match within floating error. For example, 0.75 with a limit of 9
            // gives convergents 0/1, 1/1, then 3/4, and stops there.
            if (Math.abs(fraction) < 1e-12) {
                return new long[]{leftNumerator, leftDenominator};
            }
            remainder = 1 / fraction;
        }
    }

    private static boolean containsPlaceholder(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '#' || c == '0' || c == '?') return true;
        }
        return false;
    }

    private static long greatestCommonDivisor(long left, long right) {
        long a = Math.abs(left);
        long b = Math.abs(right);
        while (b != 0) {
            long t = a % b;
            a = b;
            b = t;
        }
        // Returns 1 when both inputs are zero, so the division in format never divides by zero.
        return a == 0 ? 1 : a;
    }

    private static boolean isDigitsOnly(String text) {
        if (text.isEmpty()) return false;
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) return false;
        }
        return true;
    }

    @Override
    public Object clone() {
        // Re-parses the stored pattern, which gives a copy with identical settings.
        return new FractionalFormat(formatString);
    }

    public String format(double number) {
        // NaN and infinities are written as Double's text, for example Infinity.
        if (Double.isNaN(number) || Double.isInfinite(number)) return String.valueOf(number);

        boolean negative = number < 0;
        double remainder = Math.abs(number);
        long whole = mixedFraction ? (long) Math.floor(remainder) : 0;
        if (mixedFraction) remainder -= whole;

        long numerator;
        long denominator;
        if (fixedDenominator > 0) {
            denominator = fixedDenominator;
            numerator = Math.round(remainder * denominator);
        } else {
            long[] approx = approximate(remainder, maxDenominator);
            numerator = approx[0];
            denominator = approx[1];
        }

        // Rounding can reach a full unit. With # ?/4, 1.9 gives whole 1 and numerator
        // round(3.6)=4, which carries to whole 2 and numerator 0. Without mixed mode there is no
        // carry, so ?/4 prints 8/4.
        if (mixedFraction && numerator >= denominator && denominator > 0) {
            whole += numerator / denominator;
            numerator %= denominator;
        }

        // A zero fraction prints only the whole part, or an empty string when that is also zero.
        // The minus sign appears only with a non-zero whole, so -0.1 with ?/4 gives an empty
        // string.
        if (numerator == 0) {
            if (whole == 0) return "";
            return (negative ? "-" : "") + whole;
        }

        // Only searched denominators are reduced; a fixed one stays as written, so 0.5 with ?/16
        // prints 8/16.
        if (fixedDenominator == 0) {
            long gcd = greatestCommonDivisor(numerator, denominator);
            numerator /= gcd;
            denominator /= gcd;
        }

        StringBuilder output = new StringBuilder(24);
        if (negative) output.append('-');
        if (mixedFraction && whole != 0) output.append(whole).append(' ');
        return output.append(numerator).append('/').append(denominator).toString();
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (obj instanceof Number) {
            toAppendTo.append(format(((Number) obj).doubleValue()));
            return toAppendTo;
        } else {
            ErrorReporter2.reportError("Can only handle Numbers");
            // A non-Number is reported and rejected with an IllegalArgumentException.
            throw new IllegalArgumentException("Can only handle Numbers");
        }
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        return null;
    }
}
