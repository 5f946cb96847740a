/*
 * Immutable holder of a name, a flag and a timestamp; note that the constructor takes the
 * timestamp before the flag.
 */
package unnamed;

public final class ExpiringValue {

    public final String name;
    public final boolean flag;
    public final long timestamp;

    public ExpiringValue(String name, long timestamp, boolean flag) {
        this.name = name;
        this.flag = flag;
        this.timestamp = timestamp;
    }
}
