/* Formats an int for display with the default locale's digits and grouping. */
package unnamed;

import java.text.NumberFormat;

public abstract class IntFormatter {
    public static String format(int value) {
        return NumberFormat.getIntegerInstance().format(value);
    }
}
