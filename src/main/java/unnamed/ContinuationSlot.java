/* A dispatched continuation's slot for its reusable waiter, read and swapped by offset for lock-free claims. */
package unnamed;

public class ContinuationSlot {
    public static final long VALUE_OFFSET;
    public volatile Object reusableWaiter;

    static {
        try {
            VALUE_OFFSET = UnsafeAccess.UNSAFE.objectFieldOffset(ContinuationSlot.class.getDeclaredField("reusableWaiter"));
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }
}
