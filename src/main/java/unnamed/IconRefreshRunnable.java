package unnamed;

import android.widget.ImageView;

import net.telrario.officereader.ui.activities.BaseViewerActivity;

/**
 * Redraws a viewer toggle's icon from the stored state after the toggle was clicked: kind 0 the
 * stay-on (screen always on) button, any other kind the star button. Nothing happens once the
 * activity is finishing.
 */
public final class IconRefreshRunnable implements Runnable {
    private final BaseViewerActivity activity;
    private final ImageView imageView;
    private final byte kind;

    public IconRefreshRunnable(BaseViewerActivity activity, ImageView imageView, byte kind) {
        this.activity = activity;
        this.imageView = imageView;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (kind == 0) {
            activity.refreshScreenAlwaysOnButton(imageView);
        } else {
            activity.refreshStarButton(imageView);
        }
    }
}
