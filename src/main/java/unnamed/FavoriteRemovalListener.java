/*
 * Handles a confirmed removal from the favorites dialog. It deletes the favorite by path through
 * FavoritesService and, only when that delete succeeds, tells the executor's update callback to
 * remove the item from its list.
 */
package unnamed;

import android.content.Context;

import net.telrario.officereader.executors.DeleteItemExecutor;
import net.telrario.officereader.model.StarItem;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.ui.RemoveFavoriteDialog;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;

// Confirmed removal of a starred file or folder: drops the star and tells the list.
public final class FavoriteRemovalListener implements RemoveFavoriteDialog.OnRemoveListener {
    public final String filePath;
    public final DeleteItemExecutor executor;
    public final StarItem item;
    public final boolean directory;
    public final Context context;

    public FavoriteRemovalListener(String filePath, DeleteItemExecutor executor, StarItem item, boolean directory, Context context) {
        this.filePath = filePath;
        this.executor = executor;
        this.item = item;
        this.directory = directory;
        this.context = context;
    }

    @Override
    public boolean onRemove() {
        // A null path short-circuits to false without calling the service, so no callback fires
        // and onRemove returns false.
        boolean removed = filePath != null && new FavoritesService().delete(filePath);
        // The callback is optional; when none is set, the star is still removed and true is still
        // returned.
        if (removed && executor.callback != null) {
            executor.callback.onUpdate(OnUpdateCallback.FUNC_REMOVE, item);
        }
        return removed;
    }
}
