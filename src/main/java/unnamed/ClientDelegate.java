/* The client a kind-11 TaggedHolder wraps; any object may play it. */
package unnamed;

public interface ClientDelegate {
}
