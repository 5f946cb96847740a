/*
 * Two-argument action whose accept never returns normally: it always throws what
 * ErrorFactory.unsupported builds from the first argument. Loading the class creates INSTANCE
 * first. Then, in textual order, it runs the static block once to register the descriptor chain,
 * with IntConfig(1) innermost and index 8 outermost.
 */
package unnamed;

public final class ThrowingDispatcher implements BiConsumerAction {
   public static final ThrowingDispatcher INSTANCE = new ThrowingDispatcher();

   static {
      // Builds and registers the nested descriptor chain for levels 1 to 8
      ReflectionUtil.register(ReflectionUtil.wrap(DescriptorHolder.class,
         ReflectionUtil.withIndex(ReflectionUtil.wrap(DescriptorHolder.class,
         ReflectionUtil.withIndex(ReflectionUtil.wrap(DescriptorHolder.class,
         ReflectionUtil.withIndex(ReflectionUtil.wrap(DescriptorHolder.class,
         ReflectionUtil.withIndex(ReflectionUtil.wrap(DescriptorHolder.class,
         ReflectionUtil.withIndex(ReflectionUtil.wrap(DescriptorHolder.class,
         ReflectionUtil.withIndex(ReflectionUtil.wrap(DescriptorHolder.class,
         ReflectionUtil.withIndex(ReflectionUtil.wrap(DescriptorHolder.class, new IntConfig(1)), 2)), 3)), 4)), 5)), 6)), 7)),
         8)));
   }

   @Override
   public final void accept(Object first, Object second) {
      throw ErrorFactory.unsupported(first);
   }
}
