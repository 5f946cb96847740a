/*
 * Dialog click listener that runs an optional follow-up Runnable on every click. The button id
 * passed to onClick is ignored. The index byte selects a switch branch, but all eight branches and
 * the default do the same null check and run, so the index has no observable effect.
 */
package unnamed;

import android.content.DialogInterface;

public final class EditorCloseClickListener implements DialogInterface.OnClickListener {
    public final byte index;
    public final Runnable afterAction;
    /**
     * The parameters take the runnable first and the index second, the reverse of the field order.
     */
    public EditorCloseClickListener(Runnable afterAction, byte index) {
        this.index = index;

        this.afterAction = afterAction;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        final Runnable r = afterAction;
        // The index tells which editor screen opened the dialog; every one runs the follow-up action
        switch (index) {
            case 0x0:
                // A null afterAction is allowed and makes the click a no-op for this listener.
                if (r != null) {
                    r.run();
                }
                break;
            case 0x1:
                if (r != null) {
                    r.run();
                }
                break;
            case 0x2:
                if (r != null) {
                    r.run();
                }
                break;
            case 0x3:
                if (r != null) {
                    r.run();
                }
                break;
            case 0x4:
                if (r != null) {
                    r.run();
                }
                break;
            case 0x5:
                if (r != null) {
                    r.run();
                }
                break;
            case 0x6:
                if (r != null) {
                    r.run();
                }
                break;
            case 0x7:
            // Values outside 0 to 7, including negative bytes, land here and behave the same way.
            default:
                if (r != null) {
                    r.run();
                }
                break;
        }
    }
}
