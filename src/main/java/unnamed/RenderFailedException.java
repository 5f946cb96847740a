/*
 * Checked exception carrying no message or cause when it is thrown.
 */
package unnamed;

public final class RenderFailedException extends Exception {
    public RenderFailedException() {
    }
}
