/*
 * Shortens numeric display text until the measure callback reports that it is within widthLimit.
 * Text that fits and has no 'E' is returned unchanged, while scientific text that fits may be
 * replaced by a plain form. Text that does not fit first loses decimal places, then loses
 * significant digits in scientific form. The original text is returned when nothing fits.
 */
package net.telrario.office.ss.view;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.function.ToDoubleFunction;

final class GeneralNumberFit {

    private GeneralNumberFit() {
    }

    public static String fit(String displayText, double value, float widthLimit,
                      ToDoubleFunction<String> measure) {
        if (widthLimit <= 0f || !Double.isFinite(value) || !numericPresentation(displayText)) {
            return displayText;
        }

        double baseWidth = measure.applyAsDouble(displayText);
        boolean fits = baseWidth <= widthLimit;
        boolean scientific = displayText.indexOf('E') >= 0;
        if (fits && !scientific) {
            return displayText;
        }

        // Zero becomes "0" only when its text does not fit.
        if (value == 0d) {
            return fits ? displayText : "0";
        }

        BigDecimal source = BigDecimal.valueOf(value);
        BigDecimal stripped = source.signum() == 0
                ? new BigDecimal(BigInteger.ZERO, 0)
                : source.stripTrailingZeros();
        // Decimal exponent of the leading digit: 1234.5 has precision 5 and scale 1, so its
        // exponent is 3; 0.00012 has precision 2 and scale 5, so its exponent is -4.
        int exponent = stripped.precision() - stripped.scale() - 1;

        // Reached only for scientific text that already fits: exponents within ±10 are written
        // plainly, and that form is used only if it fits too.
        if (fits) {
            String compact = Math.abs(exponent) <= 10
                    ? stripped.toPlainString()
                    : scientific(stripped);
            return measure.applyAsDouble(compact) <= widthLimit ? compact : displayText;
        }

        if ((!scientific || Math.abs(exponent) <= 10) && Math.abs(exponent) <= 16) {
            // Drops one decimal place per pass: 3.14159 tries 3.14159, 3.1416, 3.142, 3.14, 3.1
            // and 3, stopping if rounding reaches zero. Negative scales start at 0.
            for (int scale = Math.max(0, stripped.scale()); scale >= 0; scale--) {
                BigDecimal rounded = stripped.setScale(scale, RoundingMode.HALF_UP);
                if (rounded.signum() == 0) {
                    break;
                }
                String candidate = (rounded.signum() == 0
                        ? new BigDecimal(BigInteger.ZERO, 0)
                        : rounded.stripTrailingZeros()).toPlainString();
                if (measure.applyAsDouble(candidate) <= widthLimit) {
                    return candidate;
                }
            }
        }

        // Last resort: scientific form with one fewer significant digit each pass, down to a
        // single digit.
        for (int precision = stripped.precision(); precision > 0; precision--) {
            BigDecimal rounded = stripped.round(
                    new MathContext(precision, RoundingMode.HALF_UP));
            String candidate = scientific(rounded.signum() == 0
                    ? new BigDecimal(BigInteger.ZERO, 0)
                    : rounded.stripTrailingZeros());
            if (measure.applyAsDouble(candidate) <= widthLimit) {
                return candidate;
            }
        }
        return displayText;
    }

    /**
     * Accepts up to 64 characters of digits, signs, exponent letters, decimal and group separators
     * and spaces, with at least one digit.
     */
    private static boolean numericPresentation(String value) {
        if (value.isEmpty() || value.length() > 64) {
            return false;
        }
        boolean hasDigit = false;
        for (int index = 0; index < value.length(); index++) {
            char character = value.charAt(index);
            if (Character.isDigit(character)) {
                hasDigit = true;
            } else if (character != '+' && character != '-' && character != '−'
                    && character != 'E' && character != 'e' && character != '.'
                    && character != ',' && character != '٫' && character != '٬'
                    && !Character.isSpaceChar(character)) {
                return false;
            }
        }
        return hasDigit;
    }

    private static String scientific(BigDecimal value) {
        // Example: 12300 strips to unscaled 123 with scale -2, so its exponent is 4, giving
        // "1.23E+04"; a one-digit exponent gets a leading zero.
        int exponent = value.precision() - value.scale() - 1;
        String coefficient = value.movePointLeft(exponent).toPlainString();
        return coefficient + (exponent < 0 ? "E-" : "E+")
                + (Math.abs(exponent) < 10 ? "0" : "") + Math.abs(exponent);
    }
}
