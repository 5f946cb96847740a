/*
 * Wraps a BigInteger as a numeric value whose equality and hash code follow the wrapped number.
 */
package unnamed;

import java.math.BigInteger;

public final class BigIntegerValue implements NumericValue {
    public final BigInteger value;

    public BigIntegerValue(BigInteger bigInteger) {
        this.value = bigInteger;
    }

    @Override
    public final int getKind() {
        // Returns the fixed kind code 1 for every instance, whatever number it holds.
        return 1;
    }

    @Override
    public final BigInteger getBigInteger() {
        return this.value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BigIntegerValue)) {
            return false;
        }
        // Compares with BigInteger.equals, so two wrappers of 5 are equal, but an object of any
        // other class never is, even with the same number.
        return this.value.equals(((BigIntegerValue) obj).value);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }
}
