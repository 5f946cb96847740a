/*
 * Holds a shared TaggedFunction and a check that an array holds exactly two non-null BigIntegers,
 * logging an error otherwise.
 */
package unnamed;

import java.math.BigInteger;

public abstract class BigIntegerPairs {
    public static final TaggedFunction PAIR_TAG = new TaggedFunction((byte) 10);

    public static void checkPair(BigInteger[] value, String name) {
        if (value.length == 2 && value[0] != null && value[1] != null) {
            return;
        }
        Log2.error("'" + name + "' must consist of exactly 2 (non-null) values");
    }
}
