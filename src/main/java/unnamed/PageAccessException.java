// A PDF page that could not be opened (its index and the cause).
package unnamed;

public final class PageAccessException extends Exception {
    public final int pageIndex;

    public PageAccessException(int pageIndex, Throwable cause) {
        super("Cannot open page " + pageIndex, cause);
        this.pageIndex = pageIndex;
    }
}
