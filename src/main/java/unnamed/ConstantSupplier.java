/*
 * Returns the value given at construction for every source passed to evaluate.
 */
package unnamed;

public final class ConstantSupplier implements ValueProvider {
    public final Object value;
    public final byte kind;

    public ConstantSupplier(byte kind,  Object value) {
        super();
        this.kind = kind;
        this.value = value;
    }

    @Override public final Object evaluate(HolderSource source) {
        byte tag = kind;
        return value;
    }
}
