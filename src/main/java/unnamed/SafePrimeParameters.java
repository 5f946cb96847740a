/*
 * BaseParameters subclass holding the shared BigInteger constants one and two and a mutable value
 * field. Its constructor passes both arguments straight to the base class.
 */
package unnamed;

import java.math.BigInteger;

public final class SafePrimeParameters extends BaseParameters {

    public static final BigInteger ONE;
    public static final BigInteger TWO;
    /**
     * Nothing here assigns value, so it stays null until set elsewhere.
     */
    public BigInteger value;

    static {
        ONE = BigInteger.valueOf(1L);
        TWO = BigInteger.valueOf(2L);
    }

    public SafePrimeParameters(final boolean b, final ParameterSource parameterSource) {
        super(b, parameterSource);
    }
}
