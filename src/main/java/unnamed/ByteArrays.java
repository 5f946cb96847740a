/* Byte array helpers. */
package unnamed;

public abstract class ByteArrays {
    /** The arrays joined in order. */
    public static byte[] concat(byte[]... arrays) {
        // The total is summed first. Math.addExact throws ArithmeticException if it exceeds int
        // range, and no arguments give an empty array.
        int length = 0;
        for (byte[] array : arrays) {
            length = Math.addExact(length, array.length);
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }
}
