/*
 * Abstract curve whose field comes from a characteristic; it reuses shared instances for 2 and 3
 * and rejects values below 2. Compressed points are decoded by solving for y from x, and random
 * values are drawn below the order given by getOrder.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

public abstract class ECCurveBase extends CurveFactory {
    public ECCurveBase(BigInteger characteristic) {
        super(createField(characteristic));
    }

    private static BigIntegerValue createField(BigInteger characteristic) {
        BigIntegerValue defaultField = SmallFields.fieldTwo;
        int bits = characteristic.bitLength();
        // Rejects zero, negatives and 1, since a positive value with a bit length under 2 can only
        // be 1.
        if (characteristic.signum() <= 0 || bits < 2) {
            ErrorReporter2.invalidArgument("'characteristic' must be >= 2");
            throw null;
        }
        // characteristics 2 and 3 use shared field instances
        if (bits < 3) {
            BigInteger cached = BigIntegerUtil.cachedValue;
            if (characteristic.bitLength() > 31) {
                throw new ArithmeticException("BigInteger out of int range");
            }
            int value = characteristic.intValue();
            if (value == 2) {
                return SmallFields.fieldTwo;
            }
            if (value == 3) {
                return SmallFields.fieldThree;
            }
        }
        return new BigIntegerValue(characteristic);
    }

    @Override
    public final PointPair decodePoint(BigInteger encoded, int ySign) {
        FieldElement p = fromBigInteger(encoded);
        // Evaluates (x² + a)·x + b, which is x³ + ax + b, and takes its square root; a null root
        // means no y exists for this x.
        FieldElement beta = p.square().add(coefficientA).multiply(p).add(coefficientB).sqrt();
        if (beta != null) {
            boolean primeBitSet = beta.testBitZero();
            // Negates the root when its bit zero disagrees with ySign == 1, so ySign 1 yields the
            // root with bit zero set.
            if (primeBitSet != (ySign == 1)) {
                beta = beta.negate();
            }
            return createRawPoint(p, beta);
        }
        ErrorReporter2.invalidArgument("Invalid point compression");
        return null;
    }

    @Override
    public FieldElement createRandomPoint(SecureRandom random) {
        BigInteger order = this.getOrder();
        BigInteger sk;
        do {
            // Retries until 0 < sk < order; with an order of 11 (4 bits), draws of 0 and 11 to 15
            // are thrown away.
            sk = BigIntegerUtil.createRandom(order.bitLength(), random);
        } while (sk.signum() <= 0 || sk.compareTo(order) >= 0);
        FieldElement p = this.fromBigInteger(sk);
        BigInteger r;
        do {
            r = BigIntegerUtil.createRandom(order.bitLength(), random);
        } while (r.signum() <= 0 || r.compareTo(order) >= 0);
        return p.multiply(this.fromBigInteger(r));
    }

    public BigInteger getOrder() {
        return CurveNumbers.defaultBound;
    }
}
