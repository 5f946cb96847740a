// Null, empty and blank checks shared by the app (the emptiness rules of ObjectUtil, under the names the callers use).
package unnamed;

import android.graphics.Bitmap;

import com.ralderen.utils.ObjectUtil;

public final class StringUtils2 extends ObjectUtil {
    private StringUtils2() {
    }

    public static boolean hasText(Object value) {
        return !isEmpty(value);
    }

    public static boolean isNullOrEmpty(Object value) {
        return isEmpty(value);
    }

    public static boolean isEmptyList(Object value) {
        return isEmpty(value);
    }

    // Null, empty or only whitespace.
    public static boolean isBlank(CharSequence value) {
        if (value == null) {
            return true;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isWhitespace(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence value) {
        return !isBlank(value);
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }

    public static boolean isNonNull(Object value) {
        return value != null;
    }

    public static boolean isRecentItem(Object item) {
        return item != null;
    }

    public static boolean anyNull(Object... values) {
        return isAnyNull(values);
    }

    // True when a needed argument is missing: the action menu is then not offered.
    public static boolean skipsActionMenu(Object... values) {
        return isAnyNull(values);
    }

    public static boolean isUnsupportedFile(Object... values) {
        return isAnyNull(values);
    }

    public static boolean isInaccessible(Object... values) {
        return isAnyEmpty(values);
    }

    public static boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    // The first maxLength characters of text (all of it when shorter).
    public static String truncate(int maxLength, String text) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, Math.max(0, maxLength));
    }
}
