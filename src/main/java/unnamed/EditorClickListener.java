/*
 * Dispatches taps on the web editors' header and file-menu buttons. Each button gets its own
 * listener holding the editor screen and a kind code, and onClick chooses the action first by
 * screen type, then by kind. In the CSV/TSV editor, the save and save-a-copy buttons first ask the
 * page for a snapshot and pass the follow-up step as an EditorRunnable. The save or picker
 * therefore runs only once the page's current content has arrived.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.ui.activities.edit.EditHwpActivity;
import net.telrario.officereader.ui.activities.edit.EditXsvActivity;

/**
 * Header and file-menu buttons of the web editors. CSV/TSV editor: 0 save a copy, 1 wrap (hidden),
 * 2 back, 3 save, 4 file menu. HWP editor: 0 save a copy, 1 back, 2 save, 3 file menu.
 */
public final class EditorClickListener implements View.OnClickListener {
    /**
     * Either an EditHwpActivity or, in every other case, an EditXsvActivity; any other object
     * fails the cast in onClick.
     */
    public final Object target;
    public final byte kind;

    public EditorClickListener(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (target instanceof EditHwpActivity) {
            EditHwpActivity a = (EditHwpActivity) target;
            switch (kind) {
                case 0:
                    // The copy picker is reached from the file menu, so the menu is closed first;
                    // the null check covers a menu that was never shown.
                    if (a.fileMenuPopup != null) a.fileMenuPopup.dismiss();
                    a.requestSaveCopy();
                    break;
                case 1: a.onBackRequested(false); break;
                case 2: a.requestSave(false); break;
                case 3: a.showFileMenu(); break;
            }
            return;
        }
        EditXsvActivity a = (EditXsvActivity) target;
        switch (kind) {
            case 0:
                a.dismissFileMenu();
                // Kind 5 opens the copy picker once the snapshot reply arrives, while the save
                // button's kind 4 saves instead.
                a.requestSnapshot(new EditorRunnable(a, (byte) 5));
                break;
            case 1:
                a.dismissFileMenu();
                break;
            case 2:
                a.requestExit(false);
                break;
            case 3:
                a.requestSnapshot(new EditorRunnable(a, (byte) 4));
                break;
            case 4:
                a.showFileMenu();
                break;
        }
    }
}
