package unnamed;

import android.view.View;

/**
 * Pane titles and headings for dialogs (as AccessibilityUtils); an instance belongs to the list
 * accessibility delegate that created it.
 */
public final class AccessibilityHelper {
    public final Object owner;

    public AccessibilityHelper(Object owner) {
        this.owner = owner;
    }

    public static void setAccessibilityTitle(View view, CharSequence title) {
        AccessibilityUtils.setPaneTitle(view, title);
    }

    public static void setHeading(View view, boolean heading) {
        AccessibilityUtils.setHeading(view, heading);
    }
}
