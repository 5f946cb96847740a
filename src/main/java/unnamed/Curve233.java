/*
 * Describes a curve over a 233-bit field. The constructor fills in the coefficients, order and
 * cofactor, and the overrides let callers build field elements, points and packed point batches.
 * Coefficient B and the order are decoded from hex strings into unsigned BigIntegers. Only
 * coordinate system 6 is accepted, which matches the value set in the constructor.
 */
package unnamed;

import java.math.BigInteger;

/**
An implementation for curve233.
*/
public final class Curve233 extends CurveBase {

    public static final CurvePoint[] defaultPoints = { new FieldElement(CurveConstants.defaultValue) };

    /**
     * Shared point returned by getInfinity, created with null coordinates.
     */
    public final PointInfinity infinityPoint = new PointInfinity(this, null, null, (byte) 11);

    /**
    Constructs a curve233 instance.
    */
    public Curve233() {
        super(233, 74, 0, 0);

        this.coefficientA = new FieldElement(BigInteger.valueOf(1L));
        this.coefficientB = new FieldElement(new BigInteger(1, HexUtils.decode("")));
        this.order = new BigInteger(1, HexUtils.decode(""));
        this.cofactor = BigInteger.valueOf(2L);
        this.coordinateSystem = 6;
    }

    @Override
    public final CurveFactory newCurve() {
        return new Curve233();
    }

    @Override
    public final PointBatch encodePoints(PointPair[] points, int length) {
        // Eight longs per point, four for the first coordinate's limbs and four for the second.
        // With 3 points, data holds 24 longs and the third pair starts at offset 16.
        long[] data = new long[length << 3];
        int off = 0;

        for (int i = 0; i < length; ++i) {
            PointPair pair = points[i];
            NatCodec.encode(((FieldElement) pair.first).limbs, data, off);
            NatCodec.encode(((FieldElement) pair.second).limbs, data, off + 4);
            off += 8;
        }
        return new CurveBatch(this, length, data, (byte) 24);
    }

    @Override
    public final PointPair createPoint(CurvePoint x, CurvePoint y) {
        return new PointInfinity(this, x, y, (byte) 11);
    }

    @Override
    public final CurvePoint fromBigInteger(BigInteger value) {
        return new FieldElement(value);
    }

    @Override
    public final int getFieldSize() {
        return 233;
    }

    @Override
    public final PointPair getInfinity() {
        return infinityPoint;
    }

    @Override
    public final boolean supportsCoordinateSystem(int system) {
        return system == 6;
    }
}
