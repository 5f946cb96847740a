package unnamed;

/**
 * Callbacks for the search view closing, being shown, and its show animation.
 */
public interface SearchViewListener
{
    void onSearchViewClosed();
    
    void onSearchViewShown();
    
    void onSearchViewShownAnimation();
}
