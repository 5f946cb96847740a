package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import net.telrario.officereader.ui.activities.ViewPdfActivity;

/**
 * The PDF viewer's system bar insets: the app bar takes them as padding at the top and sides, the footer at the sides
 * (its margin keeps the navigation bar clear); the viewer keeps them for its margins. The insets go on unchanged.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final ViewPdfActivity activity;
    public final View appBar;
    public final int appBarLeft, appBarTop, appBarRight, appBarBottom;
    public final View bottomButtons;
    public final int bottomLeft, bottomTop, bottomRight, bottomBottom;
    public final byte kind;

    public InsetsListener(ViewPdfActivity activity, View appBar, int appBarLeft, int appBarTop, int appBarRight,
                          int appBarBottom, View bottomButtons, int bottomLeft, int bottomTop, int bottomRight,
                          int bottomBottom, byte kind) {
        this.activity = activity;
        this.appBar = appBar;
        this.appBarLeft = appBarLeft;
        this.appBarTop = appBarTop;
        this.appBarRight = appBarRight;
        this.appBarBottom = appBarBottom;
        this.bottomButtons = bottomButtons;
        this.bottomLeft = bottomLeft;
        this.bottomTop = bottomTop;
        this.bottomRight = bottomRight;
        this.bottomBottom = bottomBottom;
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // System bars and the display cutout, whichever reaches further on each side.
        Insets bars = Insets.max(insets.getInsets(519), insets.getInsets(128));
        appBar.setPadding(appBarLeft + bars.left, appBarTop + bars.top, appBarRight + bars.right, appBarBottom);
        bottomButtons.setPadding(bottomLeft + bars.left, bottomTop, bottomRight + bars.right, bottomBottom);
        activity.statusBarInset = bars.top;
        activity.navigationBarInset = bars.bottom;
        activity.leftInset = bars.left;
        activity.rightInset = bars.right;
        if (activity.viewBinding != null && !activity.isFinishing()) {
            activity.updateFooterMargin(activity.systemUiVisible);
            activity.updateMargins();
            activity.updatePageIndicatorMargin();
            activity.updateNavigationBarBackground(activity.systemUiVisible);
        }
        return insets;
    }
}
