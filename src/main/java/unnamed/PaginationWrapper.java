/*
 * FlagSource subclass that adds nothing and passes its SourceParams straight to the parent
 * constructor.
 */
package unnamed;

public final class PaginationWrapper extends FlagSource {
    public PaginationWrapper(SourceParams source) {
        super(source);
    }
}
