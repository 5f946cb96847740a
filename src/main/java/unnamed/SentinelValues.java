/*
 * Five distinct instances; this class declares no fields, so within it only reference identity
 * tells them apart.
 */
package unnamed;

public final class SentinelValues extends SentinelBase {
    public static final SentinelValues IDLE = new SentinelValues();
    public static final SentinelValues LOADING = new SentinelValues();
    public static final SentinelValues READY = new SentinelValues();
    public static final SentinelValues FAILED = new SentinelValues();
    public static final SentinelValues CLOSED = new SentinelValues();
}
