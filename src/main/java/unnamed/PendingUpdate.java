/* An update held back until it is applied on the main thread. */
package unnamed;

public interface PendingUpdate {
    void apply();
}
