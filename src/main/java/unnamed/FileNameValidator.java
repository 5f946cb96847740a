package unnamed;

// Checks a file name typed by the user: no path separators or characters that file systems reserve.
public final class FileNameValidator {
    private static final String RESERVED = "\\/:*?\"<>|";

    public static boolean isValid(String name) {
        if (name == null || name.trim().isEmpty()) return false;
        // "." and ".." name directories, not files.
        if (name.equals(".") || name.equals("..")) return false;
        for (int i = 0; i < name.length(); i++) {
            if (RESERVED.indexOf(name.charAt(i)) >= 0) return false;
        }
        return true;
    }
}
