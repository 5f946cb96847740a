package unnamed;

import com.ralderen.utils.FileUtil;

import java.io.File;
import java.util.Locale;

/** FileUtil's name, extension and size helpers under the name the file screens use. */
public final class FileExtensions2 extends FileUtil {
    private FileExtensions2() {
    }

    /** The extension, with or without its dot, lowercased only when asked. */
    public static String getExtension(String fileName, boolean includeDot, boolean lowerCase) {
        int index = indexOfExtension(fileName);
        if (fileName == null || index == -1) {
            return fileName == null ? null : "";
        }
        String extension = fileName.substring(includeDot ? index : index + 1);
        return lowerCase ? extension.toLowerCase(Locale.ROOT) : extension;
    }

    public static String extensionOf(String fileName, boolean includeDot) {
        return getExtension(fileName, includeDot);
    }

    public static int findExtensionIndex(String fileName) {
        return indexOfExtension(fileName);
    }

    public static String stripExtension(String fileName) {
        return getSimpleFileName(fileName);
    }

    public static String formatDateTime(long time) {
        return getBestFormattedDate(time);
    }

    public static boolean isHiddenName(String fileName) {
        return fileName.startsWith(".");
    }

    /** Hidden files, Office lock files ("~$name") and temporary copies never show in the lists. */
    public static boolean isExcluded(String fileName) {
        return fileName == null || isHiddenName(fileName) || fileName.startsWith("~$")
                || fileName.toLowerCase(Locale.ROOT).endsWith(".tmp");
    }

    /** Deletes a file, or a folder with everything in it; false when something stayed. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
