/* File name helpers: where a name's extension starts. */
package unnamed;

public abstract class FilePaths {
    /** Index of the dot before the extension, or -1 when the last path segment has no dot. */
    public static int indexOfExtensionSeparator(String name) {
        if (name == null) return -1;
        int dot = name.lastIndexOf('.');
        int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return separator > dot ? -1 : dot;
    }
}
