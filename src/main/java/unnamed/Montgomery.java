/* Modular reductions for ML-KEM arithmetic modulo q = 3329. */
package unnamed;

public final class Montgomery {
    public static final int Q = 3329;
    /** q^-1 mod 2^16. */
    public static final int QINV = -3327;

    /** a * 2^-16 mod q, for |a| < q * 2^15; the result lies in (-q, q). */
    public static short reduce(int a) {
        short t = (short) (a * QINV);
        return (short) ((a - t * Q) >> 16);
    }

    /** The representative of a mod q in [0, q]. */
    public static short barrett(short a) {
        int v = ((1 << 26) + Q / 2) / Q;
        int t = (v * a) >> 26;
        return (short) (a - t * Q);
    }
}
