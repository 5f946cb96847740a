package unnamed;

import android.view.View;

import java.io.File;

import net.telrario.officereader.files.FolderAdapter;

// The "more" button of a folder list row: opens the row's action menu.
public final class PopupMenuClickListener implements View.OnClickListener {
    public final FolderAdapter adapter;
    public final File item;

    public PopupMenuClickListener(FolderAdapter adapter, File item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        adapter.showActionMenu(item);
    }
}
