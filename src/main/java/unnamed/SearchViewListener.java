package unnamed;

/**
 * Callbacks for showing and closing the search view, and for previous and next navigation.
 */
public interface SearchViewListener {
    void onSearchViewShownAnimation();

    void onSearchViewShown();

    void onSearchViewClosedAnimation();

    void onSearchViewClosed();

    void onSearchPrevClicked();

    void onSearchNextClicked();
}
