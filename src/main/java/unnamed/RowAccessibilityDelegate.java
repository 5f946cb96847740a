/*
 * Marks a list row as checkable and sets its checked state in its accessibility node, but only
 * while the shared RowState shows selection as active and the row as available; otherwise the node
 * keeps only what the superclass fills in.
 */
package unnamed;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

// While selecting, a list row is announced as a checkable item with its selected state.
public final class RowAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final byte kind;
    public final RowState state;

    public RowAccessibilityDelegate(byte kind, RowState state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        // The default node info is filled first, so the checkable and checked flags are added on
        // top of it.
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Both flags are required; outside selection mode the row is not announced as checkable.
        if (state.active && state.available) {
            info.setCheckable(true);
            info.setChecked(state.selected);
        }
    }
}
