/*
 * Describes a fixed elliptic curve over a 160-bit prime field built from Field160Element values,
 * with a = 0, b = 7, cofactor 1 and only coordinate system 2. It makes field elements and points,
 * draws random nonzero field elements by rejection sampling, and packs point coordinates into a
 * flat int table for lookups. Every element is five 32-bit words, which gives the 160 bits and 20
 * bytes reported.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class BinaryEcCurve extends PrimeFieldCurve {
    public static final BigInteger order = Field160Element.MODULUS;
    public static final FieldElementBase[] basePoints = {new Field160Element(CurveConstants.ONE)};
    /**
     * Built with null coordinates and handed out by getInfinity; each curve instance creates
     * exactly one.
     */
    public final CurvePointImpl basePoint = new CurvePointImpl(this, (FieldElementBase) null, (FieldElementBase) null, (byte) 4);

    public BinaryEcCurve() {
        super(order);
        this.curveA = new Field160Element(CurveConstants.ZERO);
        this.curveB = new Field160Element(BigInteger.valueOf(7L));
        // Parsed as an unsigned magnitude because of the signum 1, so the value is never negative.
        this.curveOrder = new BigInteger(1, HexCodec.decode("0100000000000000000001B8FA16DFAB9ACA16B6B3"));
        this.cofactor = BigInteger.valueOf(1L);
        this.coordinateSystem = 2;
    }

    @Override
    public final CurveBase cloneCurve() {
        return new BinaryEcCurve();
    }

    @Override
    public final boolean supportsCoordinateSystem(int i) {
        return i == 2;
    }

    @Override
    public final FieldElementBase fromBigInteger(BigInteger bigInteger) {
        return new Field160Element(bigInteger);
    }

    @Override
    public final CurvePoint getInfinity() {
        return this.basePoint;
    }

    @Override
    public final int getFieldBitLength() {
        return 160;
    }

    @Override
    public final int getFieldBytes() {
        return 20;
    }

    @Override
    public final CurvePoint createPoint(FieldElementBase x, FieldElementBase y) {
        // Every point gets the same static one-element basePoints array rather than a copy.
        return new CurvePointImpl(this, x, y, basePoints, (byte) 4);
    }

    @Override
    public final FieldElementBase randomFieldElement(SecureRandom secureRandom) {
        // The inner loop draws 20 bytes into five words and repeats while IntMath.isBelow against
        // the modulus words gives 0; the outer loop then redraws while IntMath.isZero reports
        // nonzero, so a zero value is never returned.
        int[] words = new int[5];
        do {
            byte[] bytes = new byte[20];
            do {
                secureRandom.nextBytes(bytes);
                ByteUtil.bytesToInts(words, bytes, 5);
            } while (IntMath.isBelow(5, words, Field160Arith.MODULUS_WORDS) == 0);
        } while (IntMath.isZero(5, words) != 0);
        return new Field160Element(words);
    }

    @Override
    public final BigInteger getOrder() {
        // Returns the static value passed to the superclass constructor, not curveOrder.
        return order;
    }

    @Override
    public final PointLookupTable createPrecomputedTable(CurvePoint[] points, int i) {
        // Ten ints per point, x words then y words; with 3 points the table has 30 ints, and point
        // 1 sits at x in 10 to 14 and y in 15 to 19.
        int[] table = new int[i * 10];
        int i2 = 0;
        for (int i3 = 0; i3 < i; i3++) {
            CurvePoint point = points[i3];
            IntArrays.copy(i2, ((Field160Element) point.x).words, table);
            IntArrays.copy(i2 + 5, ((Field160Element) point.y).words, table);
            i2 += 10;
        }
        return new PackedLookupTable(this, i, table, (byte) 3);
    }
}
