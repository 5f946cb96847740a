/*
 * Parses a typed page number, returning it only if it lies between 1 and pageCount, and 0
 * otherwise.
 */
package net.telrario.officereader.utils;

import androidx.annotation.Nullable;

public final class PageJumpInput {
    public static int parse(@Nullable CharSequence value, int pageCount) {
        // 0 also marks invalid input, so "0", an empty or blank value, a non-digit, and pageCount
        // below 1 all return 0.
        if (value == null || pageCount < 1) return 0;
        int start = 0;
        int end = value.length();
        while (start < end && value.charAt(start) <= ' ') start++;
        while (end > start && value.charAt(end - 1) <= ' ') end--;
        if (start == end) return 0;
        int page = 0;
        for (int i = start; i < end; i++) {
            // Character.digit also accepts non-ASCII decimal digits, such as Arabic-Indic ones.
            int digit = Character.digit(value.charAt(i), 10);
            if (digit < 0) return 0;
            // Reject values above the page count without overflowing
            int limit = pageCount / 10;
            if (page > limit
                    || (page == limit && digit > pageCount % 10)) {
                return 0;
            }
            page = page * 10 + digit;
        }
        return page;
    }
}
