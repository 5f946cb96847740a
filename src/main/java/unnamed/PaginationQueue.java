// WordPaginationStore's write queue: first the single-threaded scheduler, second the pending writes keyed by file path.
package unnamed;

import java.util.LinkedHashMap;

public final class PaginationQueue {
    public final Object first;
    public final Object second = new LinkedHashMap<String, PendingPagination>();

    public PaginationQueue(Object first) {
        this.first = first;
    }
}
