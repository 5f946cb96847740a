// Work posted to a later main-loop pass, selected by kind: disposing a detached scroll handle (2), the footer's tablet
// action refresh (5, 25), the recent list's fallback reload (7), the search results' column count (11), a refused share
// (13), the sort sheet's position (17), the reading chrome's geometry (20) and the search list's scroll restore (28).
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.telrario.common.views.ReaderFooterLayout;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.activities.StableReadingChrome;
import net.telrario.officereader.ui.activities.search.SearchResultsLayout;
import net.telrario.officereader.ui.activities.search.TabletSearchLayout;
import net.telrario.officereader.ui.fragments.SortOptionsDialogFragment;
import net.telrario.officereader.ui.fragments.home.RecentFragment;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

import java.lang.ref.WeakReference;

public final class RunnableDispatcher3 implements Runnable {
    public final byte kind;
    public final Object target;
    public final int arg;

    public RunnableDispatcher3(byte kind, Object target) {
        this(target, 0, kind);
    }

    public RunnableDispatcher3(Object target, int arg, byte kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (kind) {
            case 2:
                ((ReadingScrollHandle) target).dispose();
                return;
            case 5: {
                ReaderFooterLayout footer = (ReaderFooterLayout) target;
                footer.refreshPosted = false;
                if (footer.tabletActionRefreshListener != null) {
                    footer.tabletActionRefreshListener.run();
                }
                return;
            }
            case 7:
                // The recent item was gone: the list is read again.
                if (target instanceof RecentFragment) {
                    ((RecentFragment) target).loadRecentFiles();
                }
                return;
            case 11:
                updateColumns((SearchResultsLayout) target);
                return;
            case 13:
                // The share worker refused the request: the owner is released with no result.
                ShareItemExecutor.deliver((WeakReference<Context>) target, null);
                return;
            case 17:
                ((SortOptionsDialogFragment) target).updateDialogPosition();
                return;
            case 20:
                ((StableReadingChrome) target).refreshGeometry();
                return;
            case 25:
                ((TabletActionMenu) target).updateQuickAction();
                return;
            case 28:
                restoreScroll((TabletSearchLayout) target);
                return;
            default:
                // The other kinds (12: the selection overlay's layout pass) are ActionRefreshListener's.
                new ActionRefreshListener(kind, target).run();
        }
    }

    private static void updateColumns(SearchResultsLayout layout) {
        if (!layout.installed || layout.disposed) {
            return;
        }
        RecyclerView recyclerView = layout.recyclerView;
        Configuration configuration = recyclerView.getResources().getConfiguration();
        float density = recyclerView.getResources().getDisplayMetrics().density;
        int widthPx = recyclerView.getWidth();
        int widthDp = density > 0 ? Math.round(widthPx / density) : 0;
        int columns = SearchResultsLayout.columnCount(widthDp, widthPx, density, configuration.fontScale);
        if (layout.layoutManager.getSpanCount() != columns) {
            layout.layoutManager.setSpanCount(columns);
        }
    }

    // The first visible row before the resize is brought back to its place.
    private static void restoreScroll(TabletSearchLayout layout) {
        if (layout.scrollPosition == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager manager = layout.binding.recyclerview.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(layout.scrollPosition, layout.scrollOffset);
        }
        layout.scrollPosition = RecyclerView.NO_POSITION;
    }
}
