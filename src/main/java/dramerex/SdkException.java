/* An SDK error that carries only its message; SdkStringException extends it. */
package dramerex;

public class SdkException extends RuntimeException {
    public SdkException(String message) {
        super(message);
    }
}
