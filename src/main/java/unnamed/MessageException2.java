/*
 * Final MessageException subtype whose constructor just passes the message on.
 */
package unnamed;

public final class MessageException2 extends MessageException {
   public MessageException2(String message) {
      super(message);
   }
}
