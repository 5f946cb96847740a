/*
 * Turns a tap on a viewer toolbar button into a per-file toggle. The stored state is read, flipped
 * or acted on, and then the activity redraws the tapped icon. Each instance keeps the activity,
 * path and button it was built with, so one listener serves one button.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;
import android.widget.ImageView;

import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.executors.StarItemQuickRemoveExecutor;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.services.OptionService;

// A viewer's toggle buttons: kind 0 keeps the screen on for this file (or stops it), kind 1 stars
// or unstars the file; the button's icon follows.
public final class ActionClickListener implements View.OnClickListener {
    public final BaseViewerActivity activity;
    public final String filePath;
    public final ImageView button;
    /**
     * Zero selects the screen-on toggle, and every other value takes the star branch.
     */
    public final byte kind;

    public ActionClickListener(BaseViewerActivity activity, String filePath, ImageView button, byte kind) {
        this.activity = activity;
        this.filePath = filePath;
        this.button = button;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // A tap that arrives while the activity is closing does nothing, so no option is written
        // and no executor is started.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (kind == 0) {
            OptionService options = new OptionService(activity);
            // The new state is the inverse of the stored one for this path. For example, stored
            // false gives true, which is saved and then applied to the window.
            boolean alwaysOn = !options.isScreenAlwaysOn(filePath);
            options.setScreenAlwaysOnOption(filePath, alwaysOn);
            activity.setKeepScreenOn(alwaysOn);
            activity.refreshScreenAlwaysOnButton(button);
        } else {
            // Favorite membership is checked at tap time, so the branch follows the favorites
            // store and not the icon currently shown.
            if (new FavoritesService().isFavoriteFile(filePath)) {
                new StarItemQuickRemoveExecutor(activity, filePath).execute();
            } else {
                new StarItemQuickAddExecutor(activity, filePath).execute();
            }
            // The star icon is refreshed as soon as execute returns, using whatever the activity
            // reports at that point.
            activity.refreshStarButton(button);
        }
    }
}
