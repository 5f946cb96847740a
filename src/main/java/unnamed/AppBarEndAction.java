package unnamed;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

import net.telrario.officereader.ui.activities.ViewCloudFilesActivity;

/** End of the cloud viewer's app bar hide animation: the bar ends invisible, as without animation. */
public final class AppBarEndAction implements Runnable {
    public final ViewCloudFilesActivity activity;
    public final AppBarLayout appBarLayout;
    public final byte kind;

    public AppBarEndAction(ViewCloudFilesActivity activity, AppBarLayout appBarLayout, byte kind) {
        this.activity = activity;
        this.appBarLayout = appBarLayout;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isViewAlive()) appBarLayout.setVisibility(View.INVISIBLE);
    }
}
