/*
 * Captures a TextView's four paddings and its maximum width at construction time.
 */
package unnamed;

import android.widget.TextView;

public final class ViewPaddingSnapshot {
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;
    public final int maxWidth;
    public ViewPaddingSnapshot(final TextView view) {
        this.paddingLeft = view.getPaddingLeft();
        this.paddingTop = view.getPaddingTop();
        this.paddingRight = view.getPaddingRight();
        this.paddingBottom = view.getPaddingBottom();
        // A negative max width becomes Integer.MAX_VALUE, so the field always holds a usable upper
        // bound.
        this.maxWidth = ((view.getMaxWidth() < 0) ? Integer.MAX_VALUE : view.getMaxWidth());
    }
}
