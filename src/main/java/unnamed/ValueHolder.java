/*
 * Holds a single value source in an immutable field and has no behaviour of its own.
 */
package unnamed;

public final class ValueHolder {
    public final ValueSource value;

    public ValueHolder(ValueSource value) {
        this.value = value;
    }
}
