/*
 * Formats a 0–100 reading percentage as a locale-aware label on a TextView and sets its
 * accessibility description and visibility. It returns the description, or an empty string when
 * the value is out of range and the view is hidden.
 */
package net.telrario.officereader.ui.adapters.details;

import android.os.LocaleList;
import android.view.View;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

import net.telrario.officereader.R;

import unnamed.LocaleListWrapper;
import unnamed.LocaleListCompat;

public final class DocumentReadingProgress {
    public static String bind(final TextView progress, final int percent, final boolean documentRow) {
        return bind(progress, percent);
    }

    public static String bind(final TextView progress, final int percent) {
        final boolean valid = percent >= 0 && percent <= 100;
        // The view is activated only at exactly 100, so finished documents can be styled
        // differently; invalid values also clear the flag.
        progress.setActivated(valid && percent == 100);

        if (!valid) {
            progress.setText("");
            progress.setContentDescription(null);
            progress.setVisibility(View.GONE);
            return "";
        }

        final LocaleList locales = progress.getResources().getConfiguration().getLocales();
        final Locale locale = new LocaleListCompat(new LocaleListWrapper(locales)).get(0);
        // Uses the first configured locale and falls back to the JVM default when that entry is
        // null.
        final Locale format = locale == null ? Locale.getDefault() : locale;
        // The percent formatter multiplies by 100, so the value is divided first: 42 becomes 0.42,
        // which formats as "42%" in an English locale.
        final String text = NumberFormat.getPercentInstance(format).format(percent / 100d);
        final String description = progress.getContext().getString(R.string.file_reading_progress_description, text);

        progress.setText(text);
        progress.setContentDescription(description);
        progress.setVisibility(View.VISIBLE);
        return description;
    }
}
