/*
 * Refreshes the HTML editor's layout whenever the observed view's layout changes; both kind
 * branches call refreshLayout and ignore the new and old bounds.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final byte kind;
    public final EditHtmlActivity activity;

    @Override
    public final void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        switch (kind) {
            case 0 -> {
                String originalSavedKey = EditHtmlActivity.EXTRA_ORIGINAL_SAVED;
                activity.refreshLayout();
            }

            default -> {
                String originalSavedKey = EditHtmlActivity.EXTRA_ORIGINAL_SAVED;
                activity.refreshLayout();
            }
        }
    }

    /**
     * kind selects between two identical branches, so any byte value gives the same behaviour.
     */
    public LayoutChangeListener(EditHtmlActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

}
