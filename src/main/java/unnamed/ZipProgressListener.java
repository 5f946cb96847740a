/*
 * Serves both the delete-file and remove-recent dialogs for one list item, using its path,
 * context, executor and item. A delete removes the file first. Only on success does it run the
 * path removals and cache cleanups synchronously and notify the list; the dialog's completion gets
 * the result either way. A recent removal only calls RecentService and notifies on success.
 */
package unnamed;

import android.content.Context;

import java.io.File;

import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.model.AbsItem;
import net.telrario.officereader.services.RecentService;
import net.telrario.officereader.ui.DeleteFileDialog;
import net.telrario.officereader.ui.RemoveRecentDialog;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;

// Confirmed removal from a single-file sheet: for a document it deletes the file and forgets its
// path everywhere; for a recent entry it only drops the entry. The list is told either way.
public final class ZipProgressListener implements DeleteFileDialog.OnAsyncDeleteListener, RemoveRecentDialog.OnRemoveListener {
    public final String filePath;
    public final Context context;
    public final DeleteItemExecutor executor;
    public final AbsItem item;

    public ZipProgressListener(String filePath, Context context, DeleteItemExecutor executor, AbsItem item) {
        this.filePath = filePath;
        this.context = context;
        this.executor = executor;
        this.item = item;
    }

    /**
     * Same as the other constructor with the arguments in a different order.
     */
    public ZipProgressListener(String filePath, DeleteItemExecutor executor, AbsItem item, Context context) {
        this(filePath, context, executor, item);
    }

    @Override
    public DeleteFileDialog.PendingDelete onDelete(DeleteFileDialog.Completion completion) {
        // A null path or a failed delete gives false and skips all cleanup and notification.
        boolean deleted = filePath != null && new File(filePath).delete();
        if (deleted) {
            for (byte kind : new byte[] {3, 4, 5}) {
                // run() is called directly, so every removal finishes on this thread before
                // completion is told.
                new PathRemovalTask(filePath, kind).run();
            }
            new CacheCleanupTask(context, filePath, (byte) 2).run();
            new CacheCleanupTask(context, filePath, (byte) 3).run();
            notifyRemoved();
        }
        // completion is told in both outcomes, so the dialog can close or show the failure.
        completion.onComplete(deleted);
        // No PendingDelete is returned; all the work is done before this returns.
        return null;
    }

    @Override
    public boolean onRemove() {
        // Only the recent entry is dropped; the file itself is left on disk.
        boolean removed = filePath != null && new RecentService().deleteItem(filePath);
        if (removed) {
            notifyRemoved();
        }
        return removed;
    }

    public final void notifyRemoved() {
        // With no callback set on the executor, nothing is told.
        if (executor.callback != null) {
            executor.callback.onUpdate(OnUpdateCallback.FUNC_REMOVE, item);
        }
    }
}
