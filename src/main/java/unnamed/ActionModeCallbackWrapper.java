/*
 * Wraps a selection callback so that the menu it builds or prepares is pruned afterwards, while
 * clicks and teardown pass straight through to it. The floating toolbar's position still comes
 * from the wrapped callback when that callback can supply one.
 */
package unnamed;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import net.telrario.officereader.ui.CodeEditorWebView;

/** The code editor's selection menu: the page's own callback, with share, web search and text-processing items removed. */
public final class ActionModeCallbackWrapper extends ActionMode.Callback2 {
    public final ActionMode.Callback callback;

    public ActionModeCallbackWrapper(ActionMode.Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The wrapped callback fills the menu first, and pruning has to come after so that items
        // it adds are also removed. Its return value is passed on unchanged, so a false still
        // cancels the mode.
        boolean shown = callback.onCreateActionMode(mode, menu);
        CodeEditorWebView.removeShareItems(menu);
        return shown;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Prepare can add items again, so the menu is pruned on every prepare as well.
        boolean changed = callback.onPrepareActionMode(mode, menu);
        CodeEditorWebView.removeShareItems(menu);
        return changed;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return callback.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        callback.onDestroyActionMode(mode);
    }

    @Override
    public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
        // Only a Callback2 can report where the selection lies; for any other callback the base
        // class default is used.
        if (callback instanceof ActionMode.Callback2) {
            ((ActionMode.Callback2) callback).onGetContentRect(mode, view, outRect);
        } else {
            super.onGetContentRect(mode, view, outRect);
        }
    }
}
