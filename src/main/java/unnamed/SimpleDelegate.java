/*
 * Protobuf builder subclass that only passes its message to the base Builder constructor.
 */
package unnamed;

public final class SimpleDelegate extends com.google.protobuf.GeneratedMessageLite.Builder {
   public SimpleDelegate(com.google.protobuf.GeneratedMessageLite message) {
      super(message);
   }
}
