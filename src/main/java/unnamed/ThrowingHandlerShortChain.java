/*
 * A shared handler whose handle call always throws the error that ErrorFactory builds from the
 * first argument. The second argument is ignored.
 */
package unnamed;

public final class ThrowingHandlerShortChain implements BiConsumerAction {
   public static final ThrowingHandlerShortChain INSTANCE = new ThrowingHandlerShortChain();

   @Override
   public final void handle(Object first, Object second) {
      throw ErrorFactory.forValue(first);
   }

   static {
      Class level1 = DescriptorHolder.class;
      Class level2 = DescriptorHolder.class;
      Class level3 = DescriptorHolder.class;
      Class level4 = DescriptorHolder.class;
      // Evaluation runs innermost first: IntConfig(1) is attached, then indexed with 2, and so on
      // through index 5, for five attach calls in all. The result is registered once, at class
      // load.
      ReflectionUtil.register(ReflectionUtil.attach(DescriptorHolder.class, ReflectionUtil.index(ReflectionUtil.attach(level4, ReflectionUtil.index(ReflectionUtil.attach(level3, ReflectionUtil.index(ReflectionUtil.attach(level2, ReflectionUtil.index(ReflectionUtil.attach(level1, new IntConfig(1)), 2)), 3)), 4)), 5)));
   }
}
