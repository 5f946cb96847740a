/*
 * Process-wide singleton source whose get() returns the instance held by its InstanceHolder, which
 * the constructor fills with a new SharedComponent.
 */
package unnamed;

public final class SharedComponentSupplier implements InstanceSource {
    public static final SharedComponentSupplier INSTANCE = new SharedComponentSupplier();
    public final InstanceHolder provider;

    public SharedComponentSupplier() {
        SharedComponent component = new SharedComponent();
        this.provider = new InstanceHolder(component);
    }

    @Override
    public final Object get() {
        return (SharedComponent) this.provider.instance;
    }
}
