/*
 * Runnable that holds one of two deferred bottom-sheet actions, chosen by the constructor used.
 * Kind 0 calls P on a BottomSheetBehavior with the stored view and state. Any other kind asks a
 * BottomSheetController to apply the state, and runs the callback only when that call returns
 * true.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetRunnable
        implements Runnable
{

    public final byte kind;

    public final Object target;

    public final Object argument;

    public final byte state;

    public BottomSheetRunnable(BottomSheetBehavior behavior, View view, int state)
    {
        kind = 0;
        target = behavior;
        argument = view;
        // The state is narrowed to a byte, so values outside -128..127 wrap; for example, 300 is
        // stored as 44.
        this.state = (byte)state;
    }

    public BottomSheetRunnable(BottomSheetController controller, int state, Runnable callback)
    {
        kind = 1;
        argument = controller;
        this.state = (byte)state;
        // In this form the callback may be null, and run then skips it even when applyState
        // returns true.
        target = callback;
    }

    @Override
    public final void run()
    {
        byte currentKind = kind;
        Object targetObject = target;
        byte currentState = state;
        Object argumentObject = argument;
        switch (currentKind)
        {
        default:
            if(((BottomSheetController) argumentObject).applyState(currentState) && targetObject != null)
                ((Runnable) targetObject).run();
            break;
        case 0:
            ((BottomSheetBehavior) targetObject).P((View) argumentObject, currentState, false);
            break;
        }
    }
}
