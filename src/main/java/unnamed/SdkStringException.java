/*
 * Exception carrying only a message, passed unchanged to dramerex.SdkException.
 */
package unnamed;

public final class SdkStringException extends dramerex.SdkException {
  public SdkStringException(String msg) {
    super(msg);
  }
}
