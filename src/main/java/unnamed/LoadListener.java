package unnamed;

/** Told by a HighlightJsView when its source page has finished loading, or failed to load. */
public interface LoadListener {
    void onLoaded();

    void onLoadFailed(Exception error);
}
