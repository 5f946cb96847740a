/*
 * Protobuf-lite Builder subclass that hands the given message to the superclass.
 */
package unnamed;

public final class BoundWrapper extends com.google.protobuf.GeneratedMessageLite.Builder {
  public BoundWrapper (com.google.protobuf.GeneratedMessageLite proto) {
    super(proto);
  }
}
