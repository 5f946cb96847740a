/*
 * Pairs a Resolvable delegate with a callback and flattens wrapper chains, so the stored delegate
 * is never itself a DelegatingWrapper2.
 */
package unnamed;

import java.util.Objects;

public final class DelegatingWrapper2 implements Resolvable {

    public final SuspendBlock callback;
    public final Resolvable delegate;

    public DelegatingWrapper2(Resolvable delegate, SuspendBlock callback) {
        // A null delegate throws NullPointerException before any field is set.
        Objects.requireNonNull(delegate);
        this.callback = callback;
        // Avoid nesting wrappers: keep the innermost delegate.
        this.delegate = (delegate instanceof DelegatingWrapper2)
                ? ((DelegatingWrapper2) delegate).delegate
                : delegate;
    }
}
