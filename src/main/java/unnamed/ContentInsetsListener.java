package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import net.telrario.officereader.ui.activities.BaseActivity;

// Pads an activity's content by the system bars (and the keyboard, where the activity asks for it)
// on top of the content's own padding, and tells the edge-to-edge background where the bars are.
public final class ContentInsetsListener implements OnApplyWindowInsetsListener {
    public final BaseActivity activity;
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;

    public ContentInsetsListener(BaseActivity activity, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.activity = activity;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = activity.shouldApplySystemBarInsetsToContent()
                ? insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout())
                : Insets.NONE;
        int bottom = bars.bottom;
        if (activity.shouldApplyImeInsetsToContent()) {
            bottom = Math.max(bottom, insets.getInsets(WindowInsetsCompat.Type.ime()).bottom);
        }
        v.setPadding(paddingLeft + bars.left, paddingTop + bars.top, paddingRight + bars.right, paddingBottom + bottom);
        if (activity.edgeToEdgeInsets != null) activity.edgeToEdgeInsets.applyInsets(bars);
        return insets;
    }
}
