/* A pull-to-refresh listener of the app's lists (SwipeRefreshLayout's OnRefreshListener). */
package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public interface RefreshCallback extends SwipeRefreshLayout.OnRefreshListener {
}
