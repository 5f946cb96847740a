/*
 * Handles click and long click on one file in a folder list, giving the adapter's selection
 * delegate first refusal on each gesture. A plain click that selection does not consume goes to
 * the adapter's callback. A long click that selection does not consume opens the file's action
 * menu.
 */
package unnamed;

import android.view.View;

import java.io.File;

import net.telrario.officereader.files.FolderAdapter;
import net.telrario.officereader.files.OnClickCallback;
import net.telrario.officereader.ui.selection.FileSelectionDelegate;

public final class FolderItemListener implements View.OnClickListener, View.OnLongClickListener {

    public final File file;
    public final FolderAdapter adapter;

    public FolderItemListener(FolderAdapter adapter, File file) {
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        FolderAdapter adapter = this.adapter;

        if (!adapter.selectionDelegate.onClick(adapter.toSelectedFile(this.file))) {
            OnClickCallback onClickCallback = adapter.callback;
            // The callback is optional. With none set, an unconsumed click does nothing.
            if (onClickCallback != null) {
                onClickCallback.onClick(this.file);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        FolderAdapter adapter = this.adapter;

        if (!adapter.selectionDelegate.onLongClick(adapter.toSelectedFile(this.file))) {
            adapter.showActionMenu(this.file);
        }

        // Returning true consumes the long press, so Android does not also deliver a click for it.
        return true;
    }
}
