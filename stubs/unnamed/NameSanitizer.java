// Stand-in for Firebase Storage's object-name normalizer (not served): one slash between parts, none at the ends.
package unnamed;

public final class NameSanitizer {
    public static String sanitize(String name) {
        String collapsed = name.replaceAll("/{2,}", "/");
        int start = 0, end = collapsed.length();
        while (start < end && collapsed.charAt(start) == '/') start++;
        while (end > start && collapsed.charAt(end - 1) == '/') end--;
        return collapsed.substring(start, end);
    }
}
