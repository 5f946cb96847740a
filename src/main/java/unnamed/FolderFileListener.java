/*
 * Acts on file events only when the path's parent is the fragment's current folder. A delete or
 * rename reloads the list, and a ready thumbnail refreshes just that entry through the adapter.
 */
package unnamed;

import net.telrario.officereader.events.FileEventDispatcher;
import net.telrario.officereader.files.FolderFragment;

// Relists a folder when a file in it is deleted or renamed, and repaints a file whose thumbnail is ready.
public final class FolderFileListener implements FileEventDispatcher.Listener {
    public final FolderFragment fragment;

    public FolderFileListener(FolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFileDeleted(String filePath) {
        if (inFolder(filePath)) {
            fragment.reload(true);
        }
    }

    @Override
    public void onFileRenamed(String oldFilePath, String newFilePath) {
        // Both paths are checked, so a file moved into or out of the folder also relists it.
        if (inFolder(oldFilePath) || inFolder(newFilePath)) {
            fragment.reload(true);
        }
    }

    @Override
    public void onThumbnailReady(String filePath) {
        if (fragment.adapter != null && inFolder(filePath)) {
            fragment.adapter.refreshThumbnail(filePath);
        }
    }

    public final boolean inFolder(String path) {
        String folder = fragment.getFolderPath();
        // Only direct children match. With folder /a, /a/b.doc matches, but /a/c/b.doc does not,
        // because a second slash follows the prefix.
        return path != null && folder != null && path.startsWith(folder + "/") && path.indexOf('/', folder.length() + 1) < 0;
    }
}
