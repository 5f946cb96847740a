package unnamed;

/**
 * Per-WebView state of the accent-insensitive in-page search (AccentInsensitiveWebViewSearch):
 * generation invalidates callbacks of older searches, pendingTask is the debounced search still
 * waiting on the main thread, ebookMode says the paged ebook search script owns the page.
 */
public final class SearchState {
    public int generation;
    public int matchCount;
    public boolean searching;
    public boolean ebookMode;
    public Runnable pendingTask;
    public long lastViewerId;
}
