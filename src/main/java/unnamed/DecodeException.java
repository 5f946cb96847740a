/*
 * Decode failure that passes only a message to BaseDecodeException.
 */
package unnamed;

public final class DecodeException extends BaseDecodeException {

	public DecodeException(String message) {
		super(message);
	}
}
