/*
 * Turns a long array of raw double bit patterns into an index-to-double function.
 */
package unnamed;

import java.util.function.IntToDoubleFunction;

public final class BitsToDoubleFunction implements IntToDoubleFunction {
    public final long[] bits;

    public BitsToDoubleFunction(long[] bits) {
        this.bits = bits;
    }

    @Override
    public final double applyAsDouble(int i) {
        // An index outside the array throws.
        return Double.longBitsToDouble(this.bits[i]);
    }
}
