/*
 * Supplies values by forwarding each get call to a ValueProvider, passing the dependency to
 * BaseSource.
 */
package unnamed;

public final class DelegatingSource extends BaseSource {
    public final ValueProvider delegate;

    public DelegatingSource(ValueProvider delegate, SourceDependency dependency) {
        super(dependency);
        this.delegate = delegate;
    }

    @Override
    public final Object get() {
        return this.delegate.get();
    }
}
