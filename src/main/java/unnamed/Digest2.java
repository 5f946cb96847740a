// Byte-array helpers of the key code (copy, compare, hash, wipe), handed on to Bouncy Castle's Arrays.
package unnamed;

import org.bouncycastle.util.Arrays;

public final class Digest2 {
    private Digest2() {
    }

    /** A copy of data, or null for null. */
    public static byte[] copy(byte[] data) {
        return Arrays.clone(data);
    }

    public static byte[] copyRange(int from, int to, byte[] data) {
        return Arrays.copyOfRange(data, from, to);
    }

    public static boolean areEqual(byte[] a, byte[] b) {
        return Arrays.areEqual(a, b);
    }

    public static int hash(byte[] data) {
        return Arrays.hashCode(data);
    }

    public static void clear(byte[] data) {
        Arrays.clear(data);
    }
}
