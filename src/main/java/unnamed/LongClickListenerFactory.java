// Long-press handlers under their second numbering: bookmark (0) and chapter (1) titles, the HWP (4) and CSV (9) editors'
// file menu, a selection row's own long press (10) and the PDF thumbnail pick (11); the work is LongClickDispatcher's.
package unnamed;

import android.view.View;

import net.telrario.officereader.ui.activities.edit.EditXsvActivity;

public final class LongClickListenerFactory implements View.OnLongClickListener {
    // LongClickDispatcher's kind that is not a numbered case: the PDF thumbnail pick.
    static final byte THUMBNAIL_PICK = 12;

    public final byte kind;
    public final Object target;

    public LongClickListenerFactory(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onLongClick(View view) {
        switch (kind) {
            case 0:
            case 1:
            case 4:
                return new LongClickDispatcher(kind, target).onLongClick(view);
            case 9:
                ((EditXsvActivity) target).showFileMenu();
                return true;
            case 10:
                return ((View) target).performLongClick();
            case 11:
                return new LongClickDispatcher(THUMBNAIL_PICK, target).onLongClick(view);
            default:
                return false;
        }
    }
}
