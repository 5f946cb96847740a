/* An action waiting to run once, in place of its host's fallback. */
package unnamed;

public interface PendingAction extends Runnable {
}
