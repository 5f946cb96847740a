package unnamed;

import java.util.Locale;
import java.util.regex.Pattern;

public abstract class StringUtils {

    public static final int DEFAULT_FLAGS = 0;

    /** Sources that the docs API converts only to PDF or DOCX: notebooks, chess games, RTF. */
    public static final String[] DOCUMENT_EXTENSIONS = {"ipynb", "pgn", "rtf"};

    /** Sources without their own conversion branch that the docs API takes as any format; no viewer sends one. */
    public static final String[] MULTI_FORMAT_EXTENSIONS = {};

    static {
        Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
    }

    /**
     * Returns null for null input. Locale.ROOT keeps the mapping independent of the device locale.
     */
    /** A path that names a URL (scheme://...) rather than a file on this device. */
    public static boolean isRemotePath(String path) {
        return path != null && path.contains("://");
    }

    public static String toUpper(String value) {
        return value == null ? null : value.toUpperCase(Locale.ROOT);
    }

    public static boolean hasExtension(String path, String extension) {
        return FileExtensions.hasExtension(path, extension);
    }

    public static boolean hasAnyExtension(String path, String[] extensions) {
        for (String extension : extensions) {
            if (hasExtension(path, extension)) return true;
        }
        return false;
    }

}
