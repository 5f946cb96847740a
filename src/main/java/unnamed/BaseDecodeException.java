// Checked exception for data that cannot be decoded.
package unnamed;

public class BaseDecodeException extends Exception {
    public BaseDecodeException(String message) {
        super(message);
    }
}
