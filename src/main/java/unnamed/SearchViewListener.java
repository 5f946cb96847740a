package unnamed;

/**
 * Callbacks for showing and closing the search view, and for previous and next navigation.
 */
public interface SearchViewListener {
    void onSearchViewShownAnimation();

    void onSearchViewShown();

    void onSearchViewClosedAnimation();

    void onSearchViewClosed();

    /** Search bars without previous/next buttons ignore these. */
    default void onSearchPrevClicked() {
    }

    default void onSearchNextClicked() {
    }
}
