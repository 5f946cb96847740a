/*
 * Accessibility delegate that makes a home control announce itself as a button, with extra
 * behaviour chosen by kind. Kind 2 also reports whether the view is selected. Kind 0 offers expand
 * or collapse depending on whether the view is activated, and performs either one by clicking the
 * view. Any other kind, such as 3, gets only the button class and default action handling.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

// Accessibility roles of home controls: 0 the selection review toggle (expandable button), 2 a tablet
// navigation item (selectable button), 3 a tablet rail action (button).
public final class AdParams extends AccessibilityDelegateCompat {
    public final byte kind;

    public AdParams(byte kind) {
        this.kind = kind;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Every kind reports the Button class name, whatever the view's real class.
        info.setClassName(Button.class.getName());
        if (kind == 2) {
            info.setSelected(host.isSelected());
        }
        if (kind == 0) {
            // Activated means expanded, so only the action that changes the current state is
            // offered.
            info.addAction(host.isActivated()
                    ? AccessibilityActionCompat.ACTION_COLLAPSE
                    : AccessibilityActionCompat.ACTION_EXPAND);
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        if (kind == 0) {
            if (action == AccessibilityActionCompat.ACTION_EXPAND.getId()) {
                // Expand clicks only while the view is not yet activated, and returns false if it
                // already is, so a repeated expand never toggles the control closed; collapse
                // mirrors this.
                return !host.isActivated() && host.performClick();
            }
            if (action == AccessibilityActionCompat.ACTION_COLLAPSE.getId()) {
                return host.isActivated() && host.performClick();
            }
        }
        // Other actions, and every action for kinds other than 0, get the default handling.
        return super.performAccessibilityAction(host, action, args);
    }
}
