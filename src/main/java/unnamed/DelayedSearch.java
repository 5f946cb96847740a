/* A search in the Markdown viewer held back 200 ms while the user types; it runs only if its query is still the current one. */
package unnamed;

import net.telrario.officereader.ui.activities.ViewMarkDownActivity;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

public final class DelayedSearch implements Runnable {
    public final byte kind;
    public final TaggedBridge listener;
    public final String query;

    public DelayedSearch(TaggedBridge listener, String query, byte kind) {
        this.kind = kind;
        this.listener = listener;
        this.query = query;
    }

    @Override
    public final void run() {
        ViewMarkDownActivity activity = (ViewMarkDownActivity) listener.payload;
        if (activity.pendingSearch == this) {
            activity.pendingSearch = null;
        }
        if (activity.isFinishing() || activity.isDestroyed() || !query.equals(activity.searchQuery)) return;
        AccentInsensitiveWebViewSearch.search(activity.binding.webView, query, activity.binding.appbar.searchview);
    }
}
