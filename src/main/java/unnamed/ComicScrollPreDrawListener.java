/*
 * Pre-draw hook that keeps adjusting the continuous-mode scroll until the target page sits at the
 * activity's pending fractional offset. While a correction is still needed, it scrolls again and
 * returns false to skip that frame. Once the page has settled, it removes itself, clears
 * pendingPage, saves the reading state and refreshes the page-number menu. A destroyed activity, a
 * changed geometry revision, a missing or different pending page, a missing renderer, or a reading
 * mode other than 1 also removes it.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.ui.activities.ViewComicActivity;

public final class ComicScrollPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
    public final ViewComicActivity activity;
    public final int pageIndex;
    public final int targetPage;
    public final RecyclerView recycler;
    
    public ComicScrollPreDrawListener(final ViewComicActivity activity, final int pageIndex, final int targetPage, final RecyclerView recycler) {
        this.activity = activity;
        this.pageIndex = pageIndex;
        this.targetPage = targetPage;
        this.recycler = recycler;
    }
    
    @Override
    public final boolean onPreDraw() {
        final ViewComicActivity activity = this.activity;
        final int pageIndex = this.pageIndex;
        final int targetPage = this.targetPage;
        final RecyclerView recycler = this.recycler;
        final int zero_INT = ViewComicActivity.ZERO_INT;
        final boolean destroyed = activity.destroyed;
        boolean b = true;
        // A geometry revision different from the captured one marks this listener as stale.
        if (!destroyed && pageIndex == activity.geometryRevision) {
            final Integer pendingPage = activity.pendingPage;
            if (pendingPage != null) {
                if (pendingPage == targetPage) {
                    if (activity.pageRenderer != null) {
                        if (activity.readingMode == 1) {
                            if (!recycler.O() && !recycler.isLayoutRequested() && !recycler.N() && activity.pageRenderer.hasPageGeometry(targetPage)) {
                                final View q = activity.continuousLayoutManager.q(targetPage);
                                if (q != null) {
                                    final int pageContentHeight = activity.pageRenderer.getPageContentHeight(targetPage, recycler.getWidth());
                                    // The offset is measured only once the page view has its final
                                    // height, which is the content height plus the page gap.
                                    if (!q.isLayoutRequested() && q.getHeight() == pageContentHeight + activity.pageRenderer.getPageGapPixels()) {
                                        final int paddingTop = recycler.getPaddingTop();
                                        final float n = (float)pageContentHeight;
                                        // For example, with top padding 16, offset 0.25 and
                                        // content height 800, the target is 16 − 200 = −184; n2 is
                                        // how far the value e.D(q) gives for the view lies from
                                        // that target.
                                        final int distance = paddingTop - Math.round(activity.pendingOffset * n);
                                        activity.continuousLayoutManager.getClass();
                                        final int n2 = androidx.recyclerview.widget.e.D(q) - distance;
                                        // True when the correction points in a direction the list
                                        // can no longer scroll: a positive gap with no room to
                                        // scroll down, or a negative gap with no room to scroll
                                        // up.
                                        final boolean b2 = n2 > 0 ? (!recycler.canScrollVertically(1)) : (n2 < 0 && !recycler.canScrollVertically(-1));
                                        // Page is not yet at the requested offset and can still scroll: scroll again and skip this frame.
                                        if (Math.abs(n2) > 1 && !b2) {
                                            // The misses tolerated are 1 pixel and a scroll that
                                            // cannot go further; the scroll is reapplied with the
                                            // negated offset in pixels.
                                            activity.continuousLayoutManager.f1(targetPage, -Math.round(n * activity.pendingOffset));
                                            return false;
                                        }
                                        activity.removeContinuousPreDraw();
                                        activity.pendingPage = null;
                                        activity.saveReadingState();
                                        activity.updatePageNumberMenu();
                                        return b;
                                    }
                                }
                            }
                            // The list is busy or the page view is not ready, so the listener
                            // stays registered, lets this frame draw and retries on the next
                            // pre-draw.
                            return true;
                        }
                    }
                }
            }
        }
        activity.removeContinuousPreDraw();
        b = true;
        return b;
    }
}
