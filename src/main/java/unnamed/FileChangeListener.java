package unnamed;

import net.telrario.officereader.events.FileEventDispatcher;
import net.telrario.officereader.ui.fragments.home.AllDocsFragment;

// Refreshes the home document list when a file is deleted or renamed anywhere in the app.
public final class FileChangeListener implements FileEventDispatcher.Listener {
    public final AllDocsFragment fragment;

    public FileChangeListener(AllDocsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFileDeleted(String filePath) {
        fragment.scheduleRefresh();
    }

    @Override
    public void onFileRenamed(String oldFilePath, String newFilePath) {
        fragment.scheduleRefresh();
    }
}
