/*
 * Copies the text into a new SpannableString and sets the single span from index 0 to its full
 * length.
 */
package com.ralderen.utils;

import android.text.SpannableString;
import android.text.Spanned;

// Wraps a whole text in one span.
public class SpannableUtil {

    public static SpannableString withSpan(CharSequence text, Object span) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
