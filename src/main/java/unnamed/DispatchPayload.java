/* A value handed to a dispatch target when its runnable runs. */
package unnamed;

public interface DispatchPayload {
}
