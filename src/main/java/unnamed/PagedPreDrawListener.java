// Finishes a programmatic jump of the paged comic viewer: once the pager's list has laid out the target
// page, the jump is no longer pending and the page is saved; a newer jump or load makes it stale.
package unnamed;

import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.comic.PageRendererAdapter;

public class PagedPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ViewComicActivity activity;
    public final int requestId;
    public final int generation;
    public final int page;
    public final int itemPosition;
    public final PageRendererAdapter renderer;
    public final RecyclerView recyclerView;

    public PagedPreDrawListener(ViewComicActivity activity, int requestId, int generation, int page,
                                PageRendererAdapter renderer, RecyclerView recyclerView) {
        this(activity, requestId, generation, page, page, renderer, recyclerView);
    }

    PagedPreDrawListener(ViewComicActivity activity, int requestId, int generation, int page, int itemPosition,
                         PageRendererAdapter renderer, RecyclerView recyclerView) {
        this.activity = activity;
        this.requestId = requestId;
        this.generation = generation;
        this.page = page;
        this.itemPosition = itemPosition;
        this.renderer = renderer;
        this.recyclerView = recyclerView;
    }

    /** Whether the viewer still shows what this jump was made for. */
    boolean isCurrent() {
        return renderer == null || activity.pageRenderer == renderer;
    }

    @Override
    public boolean onPreDraw() {
        ViewComicActivity a = activity;
        if (a.destroyed || requestId != a.scrollRequestId || generation != a.loadGeneration || !isCurrent()) {
            if (a.pagedPreDrawListener == this) a.removePagedPreDrawListener();
            return true;
        }
        // Waits for the frame in which the target item is laid out.
        if (recyclerView.findViewHolderForAdapterPosition(itemPosition) == null) return true;
        a.removePagedPreDrawListener();
        a.pendingPage = null;
        a.currentPage = page;
        a.saveReadingPosition();
        a.updatePageNumberItem();
        return true;
    }
}
