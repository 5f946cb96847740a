/* Accessibility helpers for icon buttons. */
package unnamed;

import android.view.View;

public abstract class AccessibilityUtil {
    /** Sets the description that is read out, and keeps a described icon visible to accessibility services. */
    public static void applyContentDescription(View view, CharSequence description) {
        view.setContentDescription(description);
        view.setImportantForAccessibility(description == null || description.length() == 0
                ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }
}
