package unnamed;

import android.view.View;

import net.telrario.officereader.ui.activities.edit.EditXsvActivity;

/** CSV/TSV editor layout changes: 0 the screen (refits the header), 1 the editor view (same, when its size changed). */
public final class EditorLayoutChangeListener implements View.OnLayoutChangeListener {
    public final EditXsvActivity activity;
    public final byte kind;

    public EditorLayoutChangeListener(EditXsvActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (kind == 0 || right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            activity.refreshHeader();
        }
    }
}
