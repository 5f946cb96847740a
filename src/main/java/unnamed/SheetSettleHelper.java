/*
 * Posts a sheet's settle runnable on its view once per pending settle, for either a bottom sheet
 * or a side sheet. Each constructor fixes sheetType and builds the runnable type that
 * setStateAndPost later casts to, so the two must stay matched. setStateAndPost records the
 * requested state and posts only while no settle is pending.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;

public final class SheetSettleHelper {
    public byte state;
    public final byte sheetType;
   public final Runnable settleRunnable;
   public final m31 behavior;
   public boolean settlePending;

    /**
     * Stores the new state and posts the settle runnable on the sheet view once.
     */
    public final void setStateAndPost(int state) {
        byte type = sheetType;
        Runnable runnable = this.settleRunnable;
        m31 sheetBehavior = this.behavior;
        switch (type) {
            case 0: {
                BottomSheetBehavior bottomSheet = (BottomSheetBehavior) sheetBehavior;
                Reference reference = bottomSheet.Y;
                // If the view reference is unset or cleared, the call returns before state is
                // stored.
                if (reference == null || reference.get() == null) {
                    return;
                }

                // Stored as a byte, so values outside -128 to 127 wrap; for example, 300 becomes
                // 44.
                this.state = (byte) state;
                // While settlePending is true, later calls only overwrite state and post nothing.
                if (!this.settlePending) {
                    Object view = bottomSheet.Y.get();
                    ((View) view).postOnAnimation((DispatchRunnable) runnable);
                    this.settlePending = true;
                }
                break;
            }
            // Any sheetType other than 0 is treated as a side sheet.
            default: {
                SideSheetBehavior sideSheet = (SideSheetBehavior) sheetBehavior;
                Reference reference = sideSheet.p;
                if (reference == null || reference.get() == null) {
                    return;
                }

                this.state = (byte) state;
                if (!this.settlePending) {
                    Object view = sideSheet.p.get();
                    ((View) view).postOnAnimation((ActionRefreshListener) runnable);
                    this.settlePending = true;
                }
            }
        }
    }

    public SheetSettleHelper(BottomSheetBehavior behavior) {
        super();
        this.sheetType = 0;
        this.behavior = behavior;
        this.settleRunnable = new DispatchRunnable((byte) 2, this);
    }

    public SheetSettleHelper(SideSheetBehavior behavior) {
        super();
        this.sheetType = 1;
        this.behavior = behavior;
        ActionRefreshListener runnable = new ActionRefreshListener((byte) 15, this);
        this.settleRunnable = runnable;
    }
}
