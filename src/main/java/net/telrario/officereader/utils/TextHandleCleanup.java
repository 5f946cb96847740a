package net.telrario.officereader.utils;

import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.lang.ref.WeakReference;

// Puts away the selection handles of an activity's focused text field while it is paused (they
// would otherwise float over other windows) and gives the field its focus back on return.
public final class TextHandleCleanup {
    private WeakReference<TextView> paused;

    public void prepare(Window window) {
        View focus = window == null ? null : window.getCurrentFocus();
        if (focus instanceof TextView && ((TextView) focus).hasSelection()) {
            paused = new WeakReference<>((TextView) focus);
            focus.clearFocus();
        }
    }

    public void restore() {
        TextView view = paused == null ? null : paused.get();
        paused = null;
        if (view != null && view.isAttachedToWindow()) view.requestFocus();
    }

    public void discard() {
        paused = null;
    }
}
