package unnamed;

import android.view.View;

/** An accessibility action run on a view (here: scroll a pager to its next page); true when handled. */
public interface ViewActionCommand {
    boolean moveToNextPage(View view);
}
