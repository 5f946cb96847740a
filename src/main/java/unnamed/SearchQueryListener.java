/*
 * Callbacks for the submit, change and clear events of a search field, each returning a boolean.
 */
package unnamed;

public interface SearchQueryListener {
    boolean onQueryTextSubmit(String text);
    boolean onQueryTextChange(String text);
    boolean onQueryTextCleared();
}
