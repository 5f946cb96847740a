package unnamed;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/** The large-text reader's selection menu: records the live action mode on the reader so it knows a selection is open and can close it. */
public final class SelectionActionCallback implements ActionMode.Callback {
    public final ReaderTextView view;

    public SelectionActionCallback(ReaderTextView view) {
        this.view = view;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        view.reader.actionMode = mode;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (view.reader.actionMode == mode) {
            view.reader.actionMode = null;
        }
    }
}
