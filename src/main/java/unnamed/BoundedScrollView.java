/*
 * Caps a ScrollView's height by rewriting the height spec before the normal measure runs; leaving
 * maxHeight at Integer.MAX_VALUE leaves measuring unchanged.
 */
package unnamed;

import android.content.Context;
import android.widget.ScrollView;

// A scroll view that never grows taller than maxHeight.
public final class BoundedScrollView extends ScrollView {
    public int maxHeight = Integer.MAX_VALUE;

    public BoundedScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight != Integer.MAX_VALUE) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // UNSPECIFIED carries no usable size, so the cap alone is used; for example, EXACTLY
            // 800 with maxHeight 500 becomes AT_MOST 500, and EXACTLY 300 becomes AT_MOST 300.
            int capped = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(capped, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
