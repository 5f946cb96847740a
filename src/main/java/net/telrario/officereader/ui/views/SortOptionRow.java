/*
 * A sort-sheet row that keeps its own checked flag and copies it into the view's activated state.
 * Accessibility services are told that the row is checkable and whether it is checked.
 */
package net.telrario.officereader.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * One row of the sort sheet; the checked row is the sort option in use.
 */
public final class SortOptionRow extends LinearLayout implements Checkable {
    private boolean checked;

    public SortOptionRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // LinearLayout keeps no checked state of its own, so the activated state is what drawable
        // selectors can style.
        setActivated(checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setCheckable(true);
        // This reads the flag that setChecked writes, so the spoken state and the activated look
        // stay in step.
        info.setChecked(checked);
    }
}
