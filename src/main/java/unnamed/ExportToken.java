// One running HWP export of a WebView: the fallback that ends it when it is released, and whether it has finished.
package unnamed;

public final class ExportToken {
    public final Runnable fallback;
    public volatile boolean done;

    public ExportToken(Runnable fallback) {
        this.fallback = fallback;
    }
}
