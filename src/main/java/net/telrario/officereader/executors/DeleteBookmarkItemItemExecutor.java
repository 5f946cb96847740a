/*
 * Removes one bookmark of a file, identified by the item's name and page number, through the
 * bookmark service. On success it shows a toast with the bookmark name and reports to the callback
 * with code 2 and the removed item. Input rejected by InputGuards.isBlocked does nothing.
 */
package net.telrario.officereader.executors;

import android.content.Context;

import net.telrario.officereader.R;
import net.telrario.officereader.model.BookmarkItemItem;
import net.telrario.officereader.services.BookmarkService;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;

import unnamed.InputGuards;
import unnamed.ToastHelper;

public class DeleteBookmarkItemItemExecutor extends AbsExecutor {

    public BookmarkItemItem item;

    public OnUpdateCallback callback;

    /**
     * Uses the implicit no-argument constructor and fills the public fields directly. filePath
     * selects which file's bookmarks are searched.
     */
    public static DeleteBookmarkItemItemExecutor newInstance(Context context, String filePath, BookmarkItemItem item, OnUpdateCallback callback) {
        DeleteBookmarkItemItemExecutor executor = new DeleteBookmarkItemItemExecutor();
        executor.context = context;
        executor.filePath = filePath;
        executor.item = item;
        executor.callback = callback;

        return executor;
    }

    public void execute() {
        if(!InputGuards.isBlocked(this.context, this.item)) {
            BookmarkService bookmarkService = BookmarkService.newInstance();
            // When remove returns false, neither the toast nor the callback happens.
            if (bookmarkService.remove(this.filePath, this.item.name, this.item.pageNumber)) {
                String deletedMsg = this.context.getString(R.string.msg_delete_bookmark_ok, this.item.name);
                ToastHelper.show(this.context, deletedMsg);

                if (this.callback != null) {
                    // The callback is optional, and a null one is skipped after the toast.
                    this.callback.onUpdate(2, this.item);
                }
            }

        }
    }


}
