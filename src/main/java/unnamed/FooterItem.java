/*
 * Records, at construction, the container's background, orientation, baseline alignment, minimum
 * height and padding, along with the icon's size and the label's layout limits. Code that
 * rearranges the item can then put back how it looked when inflated. Every saved value is final.
 * Only highlight can be changed afterwards.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

// A footer item (icon and label in a clickable row) with its stacked-layout look saved at inflation.
public final class FooterItem {
    public final LinearLayout container;
    public final View icon;
    public final TextView label;
    public final Drawable background;
    public final int orientation;
    public final boolean baselineAligned;
    public final int minHeight;
    public final int paddingStart;
    public final int paddingTop;
    public final int paddingEnd;
    public final int paddingBottom;
    public final int iconWidth;
    public final int iconHeight;
    public final LinearLayout.LayoutParams labelParams;
    public final int maxLines;
    public final int maxWidth;
    /**
     * Allocated once per item so it can be reused. highlight starts out null.
     */
    public final Rect highlightBounds = new Rect();
    public RippleTintDrawable highlight;

    public FooterItem(LinearLayout container, ImageView icon, TextView label) {
        this.container = container;
        this.icon = icon;
        this.label = label;
        this.background = container.getBackground();
        this.orientation = container.getOrientation();
        this.baselineAligned = container.isBaselineAligned();
        this.minHeight = container.getMinimumHeight();
        // Start and end padding are stored, not left and right, so the values keep their meaning
        // in right-to-left layouts.
        this.paddingStart = container.getPaddingStart();
        this.paddingTop = container.getPaddingTop();
        this.paddingEnd = container.getPaddingEnd();
        this.paddingBottom = container.getPaddingBottom();
        // These are the raw layout params, so they may hold the MATCH_PARENT or WRAP_CONTENT
        // constants rather than pixel sizes.
        this.iconWidth = icon.getLayoutParams().width;
        this.iconHeight = icon.getLayoutParams().height;
        // This copies the params, so later edits to the label's live params do not change the
        // saved values. The label's params must be LinearLayout.LayoutParams, or the cast throws
        // ClassCastException.
        this.labelParams = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) label.getLayoutParams());
        this.maxLines = label.getMaxLines();
        this.maxWidth = label.getMaxWidth();
    }
}
