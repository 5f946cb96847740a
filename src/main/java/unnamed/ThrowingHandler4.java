/*
 * Registers a DescriptorHolder binding when the class loads; the handler always throws the
 * exception ErrorFactory builds from its first argument and ignores the second.
 */
package unnamed;

public final class ThrowingHandler4 implements BiConsumerAction {
   public static final ThrowingHandler4 INSTANCE = new ThrowingHandler4();

   static {
      ReflectionUtil.register(ReflectionUtil.bind(DescriptorHolder.class, new IntConfig(1)));
   }

   @Override
   public final void handle(Object first, Object second) {
      throw ErrorFactory.create(first);
   }
}
