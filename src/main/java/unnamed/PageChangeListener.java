/*
 * Callback that reports a page index together with the total page count.
 */
package unnamed;

public interface PageChangeListener {
    void onPageChanged(int page, int pageCount);
}
