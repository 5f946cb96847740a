package unnamed;

import com.ralderen.utils.FileUtil;

import java.util.Date;

/** FileUtil's extension, size and date formatting under the names the item lists use. */
public final class FileExtensionUtils extends FileUtil {
    private FileExtensionUtils() {
    }

    /** A size such as "1.5 KB". */
    public static String formatSize(long size) {
        return getReadableFileSize(size);
    }

    /** A date such as "03/14/2024" ("-" for no date). */
    public static String formatDate(long time) {
        return getSimpleFormattedDate(time);
    }

    public static String formatDate(Date date, boolean withTime) {
        if (date == null) {
            return "-";
        }
        return withTime ? getBestFormattedDate(date) : getSimpleFormattedDate(date);
    }
}
