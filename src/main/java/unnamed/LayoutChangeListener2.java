// Reacts to a view's size change, selected by kind: the large-text editor's header (4), the PDF editor's
// controls (5), the language sheet's height (10), the large-text reader's rows (11), the password dialog's measure
// (14), the cloud viewer's web view margins (25) and the text viewer's keyboard overlap (28).
package unnamed;

import android.view.View;

import net.telrario.officereader.ui.PasswordDialogLayout;
import net.telrario.officereader.ui.activities.ViewCloudFilesActivity;
import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.ui.activities.edit.EditLargeTextActivity;
import net.telrario.officereader.ui.activities.edit.EditPdfActivity;
import net.telrario.officereader.ui.fragments.LanguagePickerDialogFragment;
import net.telrario.officereader.ui.text.LargeTextReader;

public final class LayoutChangeListener2 implements View.OnLayoutChangeListener {
    public final byte kind;
    public final Object target;

    public LayoutChangeListener2(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean resized = right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop;
        if (!resized) {
            return;
        }
        switch (kind) {
            case 4:
                ((EditLargeTextActivity) target).refreshHeader();
                return;
            case 5:
                ((EditPdfActivity) target).updateControls();
                return;
            case 10:
                ((LanguagePickerDialogFragment) target).adjustSheetHeight();
                return;
            case 11:
                ((LargeTextReader) target).refreshVisibleItems();
                return;
            case 14:
                ((PasswordDialogLayout) target).requestLayout();
                return;
            case 25:
                ((ViewCloudFilesActivity) target).applyWebViewMargins();
                return;
            case 28:
                ((ViewTextActivity) target).updateKeyboardOverlap();
                return;
            default:
        }
    }
}
