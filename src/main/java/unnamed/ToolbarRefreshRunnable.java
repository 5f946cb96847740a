/*
 * Task that refreshes one toolbar button on a BaseViewerActivity, passing it the stored ImageView;
 * type picks the button.
 */
package unnamed;

import android.widget.ImageView;

import java.util.concurrent.ThreadPoolExecutor;

import net.telrario.officereader.ui.activities.BaseViewerActivity;

public final class ToolbarRefreshRunnable implements Runnable {
    public final byte type;
    public final BaseViewerActivity activity;
    public final ImageView view;

    public ToolbarRefreshRunnable(BaseViewerActivity baseViewerActivity, ImageView imageView, byte type) {
        this.type = type;
        this.activity = baseViewerActivity;
        this.view = imageView;
    }

    @Override
    public void run() {
        // Type 0 refreshes the screen-always-on button and every other value refreshes the star
        // button; case 0 comes last, so it needs no break.
        switch (this.type) {
            default: {
                ThreadPoolExecutor threadPoolExecutor = BaseViewerActivity.workerPool;
                this.activity.refreshStarButton(this.view);
                break;
            }
            case 0: {
                ThreadPoolExecutor threadPoolExecutor = BaseViewerActivity.workerPool;
                this.activity.refreshScreenAlwaysOnButton(this.view);
            }
        }
    }
}
