/*
 * Holds a single value by passing it straight to the base holder.
 */
package unnamed;

public final class ValueWrapper3 extends ValueHolderBase {
    public ValueWrapper3(Object obj) {
        super(obj);
    }
}
