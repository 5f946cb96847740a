/* An ML-KEM polynomial (kind 2): 256 coefficients modulo q = 3329, kept as shorts. */
package unnamed;

public final class Polynomial {
    public final byte kind;
    public final Object coefficients;

    public Polynomial(byte kind) {
        this.kind = kind;
        this.coefficients = new short[256];
    }

    /** Brings every coefficient back to its representative in [0, q]. */
    public void reduce() {
        short[] c = (short[]) coefficients;
        for (int i = 0; i < c.length; i++) c[i] = Montgomery.barrett(c[i]);
    }
}
