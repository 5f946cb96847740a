package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Keeps a bottom sheet that must stay open (a progress sheet, kind 2) fully expanded: whenever
 * it settles collapsed, half expanded or hidden, it is sent back to expanded. The kind records
 * which sheet made it.
 */
public final class SheetBehaviorCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final byte kind;
    public final BottomSheetBehavior<?> behavior;

    public SheetBehaviorCallback(byte kind, BottomSheetBehavior<?> behavior) {
        this.kind = kind;
        this.behavior = behavior;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        if (behavior == null) {
            return;
        }
        if (newState == BottomSheetBehavior.STATE_COLLAPSED
                || newState == BottomSheetBehavior.STATE_HALF_EXPANDED
                || (newState == BottomSheetBehavior.STATE_HIDDEN && !behavior.isHideable())) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }
}
