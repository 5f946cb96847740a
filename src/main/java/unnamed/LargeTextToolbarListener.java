/*
 * Dispatches a large-text editor click on its kind byte, which is fixed when the listener is
 * built. File-menu actions dismiss the menu before acting, both saves go through runAfterSnapshot,
 * and section steps go through seekAfterSnapshot with true.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.ui.activities.edit.EditLargeTextActivity;

/**
 * The large-text editor's buttons: 0 save a copy, 1 previous section, 2 next section, 3 jump to a
 * section (file menu); 4 back, 5 file menu, 6 save (header).
 */
public final class LargeTextToolbarListener implements View.OnClickListener {
    public final EditLargeTextActivity activity;
    public final byte kind;

    public LargeTextToolbarListener(EditLargeTextActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        EditLargeTextActivity a = activity;
        switch (kind) {
            case 0:
                a.dismissFileMenu();
                a.runAfterSnapshot(a::saveCopy);
                break;
            case 1:
                a.dismissFileMenu();
                // The target is worked out from the view model's page at click time; on page 3
                // this seeks page 2.
                a.seekAfterSnapshot(a.viewModel.page() - 1, true);
                break;
            case 2:
                a.dismissFileMenu();
                a.seekAfterSnapshot(a.viewModel.page() + 1, true);
                break;
            case 3:
                a.dismissFileMenu();
                a.showJumpDialog();
                break;
            case 4:
                a.applyImeInsets(false);
                break;
            case 5:
                a.showFileMenu();
                break;
            default:
                // Any kind outside 0 to 5, including 6, saves through EditorCallback, deferred by
                // runAfterSnapshot just like save-a-copy.
                a.runAfterSnapshot(() -> EditorCallback.save(a));
                break;
        }
    }
}
