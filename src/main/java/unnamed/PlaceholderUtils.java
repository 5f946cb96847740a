package unnamed;

import java.util.regex.Pattern;

public abstract class PlaceholderUtils {
    /**
     * NONE is always 0, assigned in the static block.
     */
    public static final int NONE;

    static {
        NONE = 0;
        // Matches ${...} placeholders, capturing the content inside; the compiled pattern is not kept
        Pattern.compile("\\$\\{(.*?)\\}");
    }
}
