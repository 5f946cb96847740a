/*
 * Supplies an integer range on demand, read from a target chosen by type. Type 0 gives a page
 * count from a jump listener's activity, type 1 a web view's vertical scroll range, and anything
 * else a stored scroll range.
 */
package unnamed;

import java.util.function.IntSupplier;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.ui.activities.ViewJtdActivity;
import net.telrario.officereader.ui.activities.ViewXdwActivity;

public final class ScrollRangeSupplier implements IntSupplier {
    public final Object target;

    public final byte type;

    public ScrollRangeSupplier(byte type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public int getAsInt() {
        switch (this.type) {
            case 0: {
                ViewJtdActivity activity = ((PagesJumpListener) target).activity;
                // Reports 0 while the viewer is not alive, instead of pageCount.
                return activity.isViewerAlive() ? activity.pageCount : 0;
            }
            case 1:
                return ((NestedScrollWebView) target).getVerticalScrollRangePx();
            default: {
                ViewXdwActivity activity = (ViewXdwActivity) target;
                // When suppressScrollRange is set, the result is 0 whatever scrollRange holds.
                return activity.suppressScrollRange ? 0 : activity.scrollRange;
            }
        }
    }
}
