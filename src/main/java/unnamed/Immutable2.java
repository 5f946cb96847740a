// Base of the small value classes: each states its own equality, hash and text over all of its fields.
package unnamed;

public abstract class Immutable2 {
    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();

    @Override
    public abstract String toString();
}
