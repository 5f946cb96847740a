/*
 * Wraps the page's selection callback so the markdown editor can empty the selection menu without
 * ending the selection.
 */
package unnamed;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import net.telrario.officereader.ui.MarkdownEditorWebView;

/** The markdown editor's selection menu: the page's own callback, emptied while the view suppresses the menu, and tracked as the view's live mode. */
public final class SuppressingActionModeCallback extends ActionMode.Callback2 {
    public final MarkdownEditorWebView view;
    public final ActionMode.Callback callback;

    public SuppressingActionModeCallback(MarkdownEditorWebView view, ActionMode.Callback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Records the mode before delegating, so the view holds the live mode from its start.
        view.activeActionMode = mode;
        boolean shown = callback.onCreateActionMode(mode, menu);
        // Cleared after the page's callback fills the menu; its result is kept, so the mode still
        // starts, with no items.
        if (view.selectionMenuSuppressed) menu.clear();
        return shown;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        boolean changed = callback.onPrepareActionMode(mode, menu);
        if (view.selectionMenuSuppressed) {
            menu.clear();
            // True reports that the menu was changed, since it was just cleared.
            return true;
        }
        return changed;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return callback.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // A newer mode stored on the view is left in place.
        if (view.activeActionMode == mode) view.activeActionMode = null;
        callback.onDestroyActionMode(mode);
    }

    @Override
    public void onGetContentRect(ActionMode mode, View v, Rect outRect) {
        // A plain Callback has no content-rect hook, so Callback2's default is used.
        if (callback instanceof ActionMode.Callback2) {
            ((ActionMode.Callback2) callback).onGetContentRect(mode, v, outRect);
        } else {
            super.onGetContentRect(mode, v, outRect);
        }
    }
}
