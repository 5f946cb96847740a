/* The ML-KEM NTT twiddle factors: 17^bitrev7(i) in Montgomery form (times 2^16 mod q), centred around 0. */
package unnamed;

public final class NttTables {
    public static final short[] zetas = new short[128];

    static {
        for (int i = 0; i < 128; i++) {
            int exponent = Integer.reverse(i) >>> 25;
            long z = 2285; // 2^16 mod 3329
            for (int k = 0; k < exponent; k++) z = z * 17 % Montgomery.Q;
            zetas[i] = (short) (z > Montgomery.Q / 2 ? z - Montgomery.Q : z);
        }
    }
}
