/*
 * Click listener that forwards a bookmark menu choice to a BookmarkOptionHandler. Action 0 passes
 * the rename menu id, and any other action value passes the delete id.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.R;

public final class BookmarkOptionsClickListener implements View.OnClickListener {
    public final BookmarkOptionHandler callback;

    public final byte action;

    public BookmarkOptionsClickListener(BookmarkOptionHandler callback, byte action) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 is tested, so every nonzero action, not just 1, means delete.
        switch (action) {
            case 0:
            {
                BookmarkOptionHandler handler = this.callback;
                handler.accept(R.id.bookmark_options_rename);
                return;
            }
            default: {
                BookmarkOptionHandler handler = this.callback;
                handler.accept(R.id.bookmark_options_delete);
                return;
            }
        }
    }
}
