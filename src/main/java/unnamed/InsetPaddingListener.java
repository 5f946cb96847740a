package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import net.telrario.officereader.ui.activities.ViewHtmlActivity;

// The HTML viewer's system bar insets: the app bar and the bottom buttons get them as padding on
// top of their own; the status bar height tops up the action bar fallback, the navigation bar
// height places the buttons and the backdrop.
public final class InsetPaddingListener implements OnApplyWindowInsetsListener {
    public final ViewHtmlActivity activity;
    public final View top;
    public final int topLeft, topTop, topRight, topBottom;
    public final View bottom;
    public final int bottomLeft, bottomTop, bottomRight, bottomBottom;
    public final byte kind;

    public InsetPaddingListener(ViewHtmlActivity activity, View top, int topLeft, int topTop, int topRight,
            int topBottom, View bottom, int bottomLeft, int bottomTop, int bottomRight, int bottomBottom, byte kind) {
        this.activity = activity;
        this.top = top;
        this.topLeft = topLeft;
        this.topTop = topTop;
        this.topRight = topRight;
        this.topBottom = topBottom;
        this.bottom = bottom;
        this.bottomLeft = bottomLeft;
        this.bottomTop = bottomTop;
        this.bottomRight = bottomRight;
        this.bottomBottom = bottomBottom;
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = Insets.max(insets.getInsets(WindowInsetsCompat.Type.systemBars()),
                insets.getInsets(WindowInsetsCompat.Type.displayCutout()));
        top.setPadding(topLeft + bars.left, topTop + bars.top, topRight + bars.right, topBottom);
        bottom.setPadding(bottomLeft + bars.left, bottomTop, bottomRight + bars.right, bottomBottom);
        activity.actionBarFallbackHeight = bars.top;
        activity.navigationBarHeight = bars.bottom;
        activity.applyButtonsBottomMargin(activity.systemUiVisible);
        activity.updateNavigationBarHeight(activity.systemUiVisible);
        activity.updateWebViewLayout();
        return insets;
    }
}
