/* The search view's show, close and previous/next callbacks, as the app's listeners implement them. */
package unnamed;

public interface SearchViewEvents extends SearchViewListener {
}
