package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.AppBarLayout;

import net.telrario.officereader.ui.activities.ViewCloudFilesActivity;

/**
 * The cloud viewer's system bar insets: the app bar gets them as padding on top of its own, and the
 * WebView and navigation backdrop are placed from them; the insets go on unchanged.
 */
public final class AppBarInsetsListener implements OnApplyWindowInsetsListener {
    public final ViewCloudFilesActivity activity;
    public final AppBarLayout appBarLayout;
    public final int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public AppBarInsetsListener(ViewCloudFilesActivity activity, AppBarLayout appBarLayout,
                                int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.activity = activity;
        this.appBarLayout = appBarLayout;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // System bars and the display cutout, whichever reaches further on each side.
        Insets bars = Insets.max(insets.getInsets(519), insets.getInsets(128));
        appBarLayout.setPadding(paddingLeft + bars.left, paddingTop + bars.top, paddingRight + bars.right, paddingBottom);
        activity.webViewLeftMargin = bars.left;
        activity.webViewRightMargin = bars.right;
        activity.navigationBarHeight = bars.bottom;
        if (activity.isViewAlive()) {
            activity.applyWebViewMargins();
            activity.updateNavigationBarBackground(activity.systemUiVisible);
        }
        return insets;
    }
}
