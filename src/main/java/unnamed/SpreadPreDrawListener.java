// The spread-layout form of PagedPreDrawListener: the pager item is the spread that holds the page.
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.comic.ComicSpreadAdapter;

public final class SpreadPreDrawListener extends PagedPreDrawListener {
    public final ComicSpreadAdapter adapter;

    public SpreadPreDrawListener(ViewComicActivity activity, int requestId, int generation, int page,
                                 ComicSpreadAdapter adapter, RecyclerView recyclerView, int spreadPosition) {
        // The pager item position passed up is spreadPosition, not page, since the pager shows
        // spreads.
        super(activity, requestId, generation, page, spreadPosition, null, recyclerView);
        this.adapter = adapter;
    }

    /**
     * The listener still applies only while the activity shows the same spread adapter it was made
     * for; once that adapter is replaced, this check is false.
     */
    @Override
    boolean isCurrent() {
        return activity.spreadAdapter == adapter;
    }
}
