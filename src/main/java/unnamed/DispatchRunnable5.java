/* The same deferred actions as DelayedRunnable under the name some screens use (0 chrome bar slide end, 7 UDF MediaStore open, 12 HTML app bar hide, 17, 27, 28 ...). */
package unnamed;

public final class DispatchRunnable5 extends DelayedRunnable {
    public DispatchRunnable5(Object target, Object value, byte kind) {
        super(target, value, kind);
    }
}
