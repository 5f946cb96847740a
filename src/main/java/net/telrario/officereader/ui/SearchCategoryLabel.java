/*
 * Builds one SpannableString from a category label, a separator and a count, styling with
 * SearchCategoryCountText every character past the label and separator. format puts a newline
 * after the label; formatInline puts two spaces.
 */
package net.telrario.officereader.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import net.telrario.officereader.R;

import unnamed.CodeUtils;

/** Builds category labels with the count styled separately. */
public final class SearchCategoryLabel {

    public static CharSequence format(Context context, int labelRes, int count) {
        return buildLabel(context, labelRes, count, "\n");
    }

    public static CharSequence formatInline(Context context, int labelRes, int count) {
        return buildLabel(context, labelRes, count, "  ");
    }

    public static SpannableString buildLabel(
            Context context, int labelRes, int count, String separator) {
        String label = context.getString(labelRes) + separator;
        SpannableString formatted = new SpannableString(CodeUtils.concatIntString(count, label));
        // The span runs from the label's length to the end. With "Files" plus "\n" (6 chars) and a
        // combined text of 8 characters, characters 6 and 7 get the count style.
        formatted.setSpan(
                new TextAppearanceSpan(context, R.style.SearchCategoryCountText),
                label.length(),
                formatted.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return formatted;
    }
}
