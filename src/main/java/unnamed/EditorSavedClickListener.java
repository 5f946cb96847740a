package unnamed;

import android.content.DialogInterface;

/**
 * Runs the given action, if any, when a button of a dialog shown by one of the editor screens
 * is clicked. The editor type selects the screen but does not change the behaviour.
 */
public final class EditorSavedClickListener implements DialogInterface.OnClickListener {
    public final byte editorType;
    public final Runnable onConfirm;

    public EditorSavedClickListener(final Runnable onConfirm, byte editorType) {
        this.editorType = editorType;
        this.onConfirm = onConfirm;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored. Every button runs the action, and a null action makes the
        // click a no-op.
        if (onConfirm != null) {
            onConfirm.run();
        }
    }
}
