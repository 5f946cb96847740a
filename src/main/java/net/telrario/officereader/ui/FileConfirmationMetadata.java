package net.telrario.officereader.ui;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/** The line under a file name in confirmation sheets: its type (extension) and size, e.g. "PDF · 1.2 MB"; size -1 leaves the size out. */
public final class FileConfirmationMetadata {
    public static String format(Context context, String fileName, long size) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String type = dot >= 0 && dot < fileName.length() - 1 ? fileName.substring(dot + 1).toUpperCase(Locale.ROOT) : "";
        String sizeText = size >= 0 ? Formatter.formatShortFileSize(context, size) : "";
        if (type.isEmpty() || sizeText.isEmpty()) {
            return type + sizeText;
        }
        return type + " \u00b7 " + sizeText;
    }
}
