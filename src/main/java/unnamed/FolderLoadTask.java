/*
 * Builds a FolderLoadResult for the fragment's folder in the background and then applies it to the
 * fragment. doInBackground filters the children, builds detail strings keyed by absolute path and
 * sorts the entries. onPostExecute uses the result only while this task is still the fragment's
 * loadTask and its binding exists; it then clears the task and stops the refresh spinner before
 * applying the result.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.telrario.officereader.files.FileComparatorFactory;
import net.telrario.officereader.files.FolderFragment;
import net.telrario.officereader.ui.SwipeRefreshLayoutHelper;

// Lists a folder in the background: visible sub-folders and the documents the app opens, sorted by
// the folder's sort option, each with a "size | date" (files) or date (folders) detail line.
public final class FolderLoadTask extends CancellableTask<Object, Void, FolderLoadResult> {
    public final FolderFragment fragment;
    public final Context context;
    public final String folderPath;
    public final int sortOption;
    public final List selection;

    public FolderLoadTask(FolderFragment fragment, String folderPath, int sortOption, List selection) {
        this.fragment = fragment;
        // requireContext is called at construction, so the fragment must be attached when the task
        // is created.
        this.context = fragment.requireContext().getApplicationContext();
        this.folderPath = folderPath;
        this.sortOption = sortOption;
        this.selection = selection;
    }

    @Override
    public FolderLoadResult doInBackground(Object... params) {
        ArrayList<File> items = new ArrayList<>();
        HashMap<String, String> details = new HashMap<>();
        HashSet<String> folders = new HashSet<>();
        // A null path, or one that listFiles cannot read, leaves children null and yields an empty
        // result rather than an error.
        File[] children = folderPath == null ? null : new File(folderPath).listFiles();
        if (children != null) {
            for (File child : children) {
                // The check runs once per child, so a cancelled load stops early and returns null,
                // which onPostExecute ignores.
                if (isCancelled()) {
                    return null;
                }
                if (child.isHidden()) {
                    continue;
                }
                boolean folder = child.isDirectory();
                // Folders are kept regardless of extension; a file is kept only when
                // FileExtensions counts it as a document.
                if (!folder && !FileExtensions.isDocument(child.getName())) {
                    continue;
                }
                items.add(child);
                String path = child.getAbsolutePath();
                String date = DateFormat.getDateFormat(context).format(new Date(child.lastModified()));
                if (folder) {
                    folders.add(path);
                    details.put(path, date);
                } else {
                    // Files get their short size and date joined by " | ", while folders get the
                    // date alone and are added to the folder set.
                    details.put(path, Formatter.formatShortFileSize(context, child.length()) + " | " + date);
                }
            }
        }
        items.sort(FileComparatorFactory.create(sortOption));
        return new FolderLoadResult(items, details, folders, selection);
    }

    @Override
    public void onPostExecute(FolderLoadResult result) {
        FolderFragment f = fragment;
        // A newer load replaces loadTask, so a stale task's result is dropped here, as it is when
        // the binding is null.
        if (isCancelled() || f.loadTask != this || f.binding == null) {
            return;
        }
        f.loadTask = null;
        SwipeRefreshLayoutHelper.refresh(f.binding.swipeRefreshLayout, false);
        f.applyLoadResult(result);
    }
}
