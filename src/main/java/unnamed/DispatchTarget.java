/* Receives the payload of a dispatch runnable. */
package unnamed;

public interface DispatchTarget {
    void dispatch(DispatchPayload payload);
}
