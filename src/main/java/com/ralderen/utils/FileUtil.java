/*
 * Formats byte counts, timestamps and file names for display: sizes in 1024-based units, dates
 * through locale-chosen patterns, and names split at their last dot. The methods are static and
 * keep no state; the date helpers build a new SimpleDateFormat on each call, and the short-named
 * methods at the end forward to the longer ones.
 */
package com.ralderen.utils;

import android.text.format.DateFormat;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    private static final char EXTENSION_SEPARATOR = '.';
    private static final char DIRECTORY_SEPARATOR = '/';

    public static String getReadableFileSize(long size) {
        if (size <= 0)
            return "0 B";
        try {
            final String[] units = {"B", "KB", "MB", "GB", "TB"};
            // For 1536, log10(1536)/log10(1024) ≈ 1.06 truncates to 1, so 1536/1024 = 1.5 is shown
            // as "1.5 KB".
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return "Unknown";
        }
    }

    public static String getDateFormat() {
        String dateTimeFormatString = "MM/dd/yyyy hh:mm:ss aa";
        // The string is a skeleton that the platform reorders for the locale, so the output need
        // not be month-first.
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), dateTimeFormatString);
    }

    public static String getSimpleDateFormat() {
        String dateFormatString = "MM/dd/yyyy";
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), dateFormatString);
    }

    public synchronized static String getSimpleFormattedDate(Date date) {
        return new SimpleDateFormat(getSimpleDateFormat()).format(date);
    }

    public synchronized static String getSimpleFormattedDate(long modifiedLong) {
        // Values at or below this bound show as "-" instead of a date.
        if (modifiedLong <= 9600000000L) {
            return "-";
        }

        return new SimpleDateFormat(getSimpleDateFormat()).format(new Date(modifiedLong));
    }

    public synchronized static String getBestFormattedDate(Date date) {
        return new SimpleDateFormat(getDateFormat()).format(date);
    }

    public synchronized static String getBestFormattedDate(long modifiedLong) {
        return new SimpleDateFormat(getDateFormat()).format(new Date(modifiedLong));
    }

    public static String getSimpleFileName(String name) {
        // Cuts at the last dot, so "file.tar.gz" gives "file.tar"; a name without a dot returns
        // unchanged.
        int extPos = name.lastIndexOf(".");
        if (extPos != -1) {
            return name.substring(0, extPos);
        }
        return name;
    }

    public static String getExtension(final String filename, boolean includeDot) {
        if (filename == null) {
            return null;
        }

        final int index = indexOfExtension(filename);

        if (index == -1) {
            return "";
        } else {
            if (includeDot) {
                return filename.substring(index).toLowerCase();
            } else {
                return filename.substring(index + 1).toLowerCase();
            }
        }
    }

    public static int indexOfExtension(final String filename) {
        if (filename == null) {
            return -1;
        }
        final int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
        final int lastSeparator = filename.lastIndexOf(DIRECTORY_SEPARATOR);
        // A dot before the last slash belongs to a directory, so "dir.v1/readme" yields -1.
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    public static boolean hasExtension(final String filename) {
        // The index must exceed 0, so ".hidden", whose only dot is its first character, counts as
        // having no extension.
        return indexOfExtension(filename) > 0;
    }

    public static String getBaseName(String name) {
        return getSimpleFileName(name);
    }

    public static String formatSize(long size) {
        return getReadableFileSize(size);
    }

    public static String formatDate(Date date) {
        // Null dates show as "-" and never reach the formatter.
        return date == null ? "-" : getBestFormattedDate(date);
    }
}
