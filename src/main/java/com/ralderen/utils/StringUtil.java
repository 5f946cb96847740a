/*
 * Null counts as empty; a whitespace-only string such as " " does not.
 */
package com.ralderen.utils;

// Null-safe emptiness checks for strings.
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
