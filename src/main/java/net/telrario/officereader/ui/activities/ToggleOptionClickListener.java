/*
 * Toolbar toggle for BaseViewerActivity whose kind selects between two actions. One flips the
 * per-file keep-screen-on option; the other stars or unstars the file. Both paths post a
 * ToolbarRefreshRunnable on the main looper after 200 ms so the icon in imageView can be updated.
 */
package net.telrario.officereader.ui.activities;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import net.telrario.officereader.executors.StarItemQuickAddExecutor;
import net.telrario.officereader.executors.StarItemQuickRemoveExecutor;
import net.telrario.officereader.model.StarItem;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.services.OptionService;

import unnamed.ToolbarRefreshRunnable;

public final class ToggleOptionClickListener implements View.OnClickListener
{
    public final BaseViewerActivity activity;
    public final String filePath;
    public final ImageView imageView;
    public final byte kind;

    static final byte KIND_STAY_ON = 0;
    static final byte KIND_STAR = 1;

    public ToggleOptionClickListener(BaseViewerActivity activity, String filePath, ImageView imageView, byte kind)
    {
        this.kind = kind;
        this.activity = activity;
        this.filePath = filePath;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View view)
    {
        switch (kind)
        {
            case KIND_STAY_ON:
            {
                OptionService optionService = new OptionService(activity.mContext);
                // Only the stored option is flipped here; the window flag is not changed on this
                // path.
                optionService.setScreenAlwaysOnOption(filePath, !optionService.isScreenAlwaysOn(filePath));

                new Handler(Looper.getMainLooper()).postDelayed(
                    new ToolbarRefreshRunnable(activity, imageView, KIND_STAY_ON), 200);
                break;
            }
            case KIND_STAR:
            // Any kind other than KIND_STAY_ON takes the star path.
            default:
            {
                // A null star item means the file is not starred, so it is added; otherwise it is
                // removed.
                StarItem starItem = new FavoritesService().getItem(filePath);
                if (starItem == null)
                    new StarItemQuickAddExecutor(activity.mContext, filePath).execute();
                else
                    new StarItemQuickRemoveExecutor(activity.mContext, filePath).execute();

                // The same fixed 200 ms refresh is posted right after the executor starts, without
                // waiting for its result.
                new Handler(Looper.getMainLooper()).postDelayed(
                    new ToolbarRefreshRunnable(activity, imageView, KIND_STAR), 200);
                break;
            }
        }
    }
}
