package unnamed;

/** A search match and the page it is on. */
public final class SearchResult {
    public final int page;
    public final SearchMatch match;

    public SearchResult(int page, SearchMatch match) {
        this.page = page;
        this.match = match;
    }
}
