package net.telrario.officereader.ui;

import android.app.Activity;
import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import net.telrario.office.util.DocumentZipDirectoryReadException;
import net.telrario.officereader.R;

/** Explains that a document directory package cannot be read. */
public final class DocxDirectoryNotice {
    /**
     * A supported format is upper-cased with Locale.ROOT, and anything else is labelled "DOCX".
     */
    public static String formatLabel(@Nullable String format) {
        return DocumentZipDirectoryReadException.supportsFormat(format)
                ? format.toUpperCase(Locale.ROOT) : "DOCX";
    }

    @NonNull
    public static Dialog show(
            @NonNull Activity activity,
            @Nullable String format,
            @NonNull Runnable restoreUnchanged
    ) {
        // restoreUnchanged is passed for both the close action and the last callback, so either
        // path leaves the document unchanged.
        return AppMessageDialog.showOptional(
                activity,
                R.string.docx_directory_unreadable_title,
                activity.getString(R.string.docx_directory_unreadable_body, formatLabel(format)),
                R.string.lbl_close,
                restoreUnchanged,
                0,
                restoreUnchanged);
    }

    /** The package's root relationships do not name a readable main document. */
    @NonNull
    public static Dialog showUnreadableMainLocation(@NonNull Activity activity, @NonNull Runnable restoreUnchanged) {
        return AppMessageDialog.showOptional(
                activity,
                R.string.docx_directory_unreadable_title,
                activity.getString(R.string.docx_main_location_unreadable_body),
                R.string.lbl_close,
                restoreUnchanged,
                0,
                restoreUnchanged);
    }
}
