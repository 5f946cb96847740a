/* Where a finished load reports its result. */
package unnamed;

public interface ResultChannel {
    void report(Activity2 result);
}
