/*
 * Static helpers that check whether a crop rectangle overlaps a bitmap of a given size and join
 * byte arrays.
 */
package unnamed;

public abstract class ByteUtils3 {
    /**
     * The rectangle only has to overlap the area partly; for example, left -5 and right 3 on width
     * 10 still pass.
     */
    public static boolean isValidCrop(int width, int height, float left, float top, float right, float bottom) {
        return width > 0 && height > 0 && Float.isFinite(left) && Float.isFinite(top) && Float.isFinite(right) && Float.isFinite(bottom) && left < width && right > 0.0F && top < height && bottom > 0.0F;
    }

    public static byte[] concatBytes(byte[]... arrays) {
        int total = 0;
        for (byte[] array : arrays) {
            // The check runs before the addition so the running total can't overflow; on overflow
            // the method logs and returns null.
            if (total > Integer.MAX_VALUE - array.length) {
                AppLogger.log("exceeded size limit");
                return null;
            }

            total += array.length;
        }

        byte[] result = new byte[total];
        int offset = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }

        return result;
    }
}
