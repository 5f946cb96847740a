/*
 * Adds a file to the starred list through FavoritesService and reports the outcome with a toast.
 */
package net.telrario.officereader.executors;

import android.content.Context;

import net.telrario.officereader.R;
import net.telrario.officereader.services.FavoritesService;

import unnamed.ToastHelper;

public final class StarItemQuickAddExecutor extends AbsExecutor {

    public StarItemQuickAddExecutor(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    @Override
    public void execute() {
        // A null context or an empty path does nothing and shows no toast.
        if (context == null || filePath == null || filePath.length() == 0) {
            return;
        }

        FavoritesService service = new FavoritesService();
        // A path that is already starred shows an error toast and is not added again.
        if (service.isFavoriteFile(filePath)) {
            ToastHelper.showError(context, R.string.err_msg_star_exist);
            return;
        }

        service.addItem(filePath);
        ToastHelper.showSuccess(context, R.string.msg_add_star_ok);
    }
}
