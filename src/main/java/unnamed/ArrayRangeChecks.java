package unnamed;

import org.apache.commons.math3.exception.util.LocalizedFormats;

public abstract class ArrayRangeChecks {
    public static ServiceRegistry instance;

    /** Checks that {@code length} is non-negative and does not exceed the array length.
     * @return <code>true</code> if the range is non-empty, or empty and <code>allowEmpty</code> is set
     */
    public static boolean checkSubArray(final double[] array,
                                        final int length, boolean allowEmpty) {
        if (length < 0) {
            throw new NegativeLengthException(
                    LocalizedFormats.LENGTH, length);
        }
        // A length equal to array.length is allowed; for example, a 5-element array accepts 0 to
        // 5.
        if (length > array.length) {
            throw new SubArrayBoundsException(
                    LocalizedFormats.SUBARRAY_ENDS_AFTER_ARRAY_END,
                    length, array.length);
        }
        return length == 0 ? allowEmpty : true;
    }

    public static CheckService getInstance(){
        final CheckService service;
        synchronized (ArrayRangeChecks.class) {
            final CheckServiceKey key = new CheckServiceKey();
            synchronized (ArrayRangeChecks.class) {
                // Created on the first call and shared after that; the class lock covers both
                // creation and lookup.
                if (instance == null) {
                    instance = new ServiceRegistry((byte) 2);
                }
                service = (CheckService) instance.lookup(key);
            }
        }
        return service;
    }
}
