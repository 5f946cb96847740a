package unnamed;

import android.widget.LinearLayout;

// A footer row with the padding it had when inflated, restored when leaving landscape.
public final class FooterPadding {
    public final LinearLayout layout;
    public final int paddingStart;
    public final int paddingTop;
    public final int paddingEnd;
    public final int paddingBottom;

    public FooterPadding(LinearLayout layout) {
        this.layout = layout;
        this.paddingStart = layout.getPaddingStart();
        this.paddingTop = layout.getPaddingTop();
        this.paddingEnd = layout.getPaddingEnd();
        this.paddingBottom = layout.getPaddingBottom();
    }
}
