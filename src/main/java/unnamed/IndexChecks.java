/*
 * Guards indices for the list helpers by throwing IndexOutOfBoundsException naming the bad values,
 * and hides the soft keyboard of whatever view an activity has focused.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Index checks of the list helpers, and hiding the keyboard of a screen. */
public final class IndexChecks {
    private IndexChecks() {
    }

    /**
     * Valid only when 0 <= index < size, so index 3 with size 3 throws; the index is returned so
     * callers can use the check inline.
     */
    public static int checkIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
        return index;
    }

    public static int checkElementIndex(int index, int size) {
        return checkIndex(index, size);
    }

    /**
     * A range is valid when 0 <= start <= end <= size, so the empty range start 3, end 3 with size
     * 3 passes.
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException("start: " + start + ", end: " + end + ", size: " + size);
        }
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens when no view has focus or the input method service is unavailable.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }
}
