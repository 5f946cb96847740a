/* A pull-to-refresh listener (SwipeRefreshLayout's OnRefreshListener), the name some list screens use. */
package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public interface RefreshListener extends SwipeRefreshLayout.OnRefreshListener {
}
