/*
 * Removes a file from the favorites and confirms with a toast; execute does nothing when the
 * context or path is null.
 */
package net.telrario.officereader.executors;

import android.content.Context;

import net.telrario.officereader.R;
import net.telrario.officereader.services.FavoritesService;

import unnamed.ToastHelper;

public final class StarItemQuickRemoveExecutor extends AbsExecutor {
    public StarItemQuickRemoveExecutor(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    @Override
    public void execute() {
        if (context != null && filePath != null) {
            FavoritesService favoritesService = new FavoritesService();
            // The toast is shown once delete returns without throwing.
            favoritesService.delete(filePath);

            ToastHelper.showMessage(context, R.string.msg_remove_star_ok);
        }
    }

}
