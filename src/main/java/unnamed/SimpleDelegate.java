package unnamed;

/**
 * Adds no behavior; it only passes message to the WrapperBase constructor.
 */
public final class SimpleDelegate extends WrapperBase {
   public SimpleDelegate(ProtoMessage2 message) {
      super(message);
   }
}
