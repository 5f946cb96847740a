// JTD viewer footer buttons: 0 pages sheet, 1 convert, 2 file details. HTML editor buttons: 2 link,
// 3 font size, 4 save a copy (file menu), 6 save.
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewJtdActivity;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;

/**
 * One class serves two screens. The constructor sets exactly one of activity and editor, and kind
 * picks the action, so kind numbers may overlap between the screens.
 */
public final class ButtonClickListener implements View.OnClickListener {
    /**
     * Labels for the font-size dialog. The chosen string itself is sent as the fontSize value.
     */
    private static final String[] FONT_SIZES = {"12", "14", "16", "18", "20", "24", "32"};
    public final ViewJtdActivity activity;
    public final EditHtmlActivity editor;
    public final byte kind;

    public ButtonClickListener(ViewJtdActivity activity, byte kind) {
        this.activity = activity;
        this.editor = null;
        this.kind = kind;
    }

    public ButtonClickListener(EditHtmlActivity editor, byte kind) {
        this.activity = null;
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // An editor listener never reaches the viewer branch below, even when its kind is 0 or 1.
        if (editor != null) {
            onEditorClick(editor);
            return;
        }
        if (kind == 0) {
            activity.showPagesDialog();
        } else if (kind == 1) {
            activity.showConvertDialog();
        } else {
            activity.showFileDetails();
        }
    }

    private void onEditorClick(EditHtmlActivity a) {
        switch (kind) {
            case 2: {
                EditText input = new EditText(a);
                input.setHint("https://");
                // The typed URL is trimmed and sent as the link command only on confirm. Cancel
                // sends nothing.
                a.dialog = new AlertDialog.Builder(a, R.style.AppMessageDialogTheme)
                        .setTitle(R.string.md_edit_link_text)
                        .setView(input)
                        .setPositiveButton(R.string.lbl_confirm,
                                (d, w) -> a.sendCommand("link", input.getText().toString().trim()))
                        .setNegativeButton(R.string.lbl_cancel, null)
                        .create();
                a.dialog.show();
                break;
            }
            case 3:
                // which is the tapped index. For example, index 3 sends fontSize "18".
                a.dialog = new AlertDialog.Builder(a, R.style.AppMessageDialogTheme)
                        .setTitle(R.string.md_font_size)
                        .setItems(FONT_SIZES, (d, which) -> a.sendCommand("fontSize", FONT_SIZES[which]))
                        .create();
                a.dialog.show();
                break;
            case 4:
                // The file menu is closed first, and save-as is handed to flushThen instead of
                // being called directly.
                a.dismissFileMenu();
                a.flushThen(a::requestSaveAs);
                break;
            // Kind 6, and any other unlisted editor kind, saves through flushThen. A copy-only
            // document goes to save-as, and otherwise the original is overwritten.
            default:
                a.flushThen(() -> {
                    if (a.viewModel.isCopyOnly()) a.requestSaveAs();
                    else a.viewModel.saveOriginal();
                });
                break;
        }
    }
}
