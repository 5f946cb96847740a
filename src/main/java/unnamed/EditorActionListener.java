package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import net.telrario.officereader.ui.activities.edit.EditLargeTextActivity;
import net.telrario.officereader.ui.activities.impl.PdfPagesJumpUi;

// Two uses under one name. As a dialog button of the large-text editor: kind 0 closes the editor,
// 1 saves a copy, 2 goes to the last section. As a keyboard action of a page-number field: kind 3
// clicks the given confirm button, kind 5 submits the PDF page jump.
public final class EditorActionListener implements DialogInterface.OnClickListener, TextView.OnEditorActionListener {
    public final byte kind;
    public final Object target;

    public EditorActionListener(EditLargeTextActivity activity, byte kind) {
        this.kind = kind;
        this.target = activity;
    }

    public EditorActionListener(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditLargeTextActivity activity = (EditLargeTextActivity) target;
        switch (kind) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.saveCopy();
                return;
            default:
                activity.seekAfterSnapshot(activity.viewModel.pageCount() - 1, false);
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionId == 0 && !enter) return false;
        if (kind == 5) {
            ((PdfPagesJumpUi) target).submitJump();
        } else {
            ((View) target).performClick();
        }
        return true;
    }
}
