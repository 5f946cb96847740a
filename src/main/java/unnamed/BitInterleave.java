/* Spreads the bits of words apart (bit i to bit 2i), which squares a polynomial over GF(2). */
package unnamed;

public final class BitInterleave {
    // Spreads count words of in into 2 * count words of out.
    public static void expand(long[] in, long[] out, int count) {
        for (int i = 0; i < count; i++) {
            long word = in[i];
            out[2 * i] = spread32(word & 0xffffffffL);
            out[2 * i + 1] = spread32(word >>> 32);
        }
    }

    public static void spreadBits(long[] in, long[] out, int count) {
        expand(in, out, count);
    }

    static long spread32(long x) {
        x = (x | (x << 16)) & 0x0000ffff0000ffffL;
        x = (x | (x << 8)) & 0x00ff00ff00ff00ffL;
        x = (x | (x << 4)) & 0x0f0f0f0f0f0f0f0fL;
        x = (x | (x << 2)) & 0x3333333333333333L;
        return (x | (x << 1)) & 0x5555555555555555L;
    }
}
