package unnamed;

import java.util.Locale;
import java.util.regex.Pattern;

public abstract class StringUtils {

    public static final int DEFAULT_FLAGS = 0;

    static {
        Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
    }

    /**
     * Returns null for null input. Locale.ROOT keeps the mapping independent of the device locale.
     */
    public static String toUpper(String value) {
        return value == null ? null : value.toUpperCase(Locale.ROOT);
    }

}
