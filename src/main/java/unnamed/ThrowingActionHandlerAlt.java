/*
 * The same throwing action as its sibling: accept always throws ExceptionFactory's exception for
 * key and never uses cacheAction.
 */
package unnamed;

public final class ThrowingActionHandlerAlt implements BiConsumerAction {
	public static final ThrowingActionHandlerAlt INSTANCE;

   @Override
   public final void accept(Object key, Object cacheAction) {
      throw ExceptionFactory.create(key);
   }

   static {
      ThrowingActionHandlerAlt instance = new ThrowingActionHandlerAlt();
      INSTANCE = instance;
      Class<DescriptorHolder> annotationType = DescriptorHolder.class;
      // One layer deeper than the sibling's chain: IntConfig(1) is bound, then tagged and rebound
      // for tags 2, 3, 4 and 5 in turn before build.
      ReflectionUtil.build(ReflectionUtil.bind(DescriptorHolder.class, ReflectionUtil.withTag(ReflectionUtil.bind(DescriptorHolder.class, ReflectionUtil.withTag(ReflectionUtil.bind(annotationType, ReflectionUtil.withTag(ReflectionUtil.bind(annotationType, ReflectionUtil.withTag(ReflectionUtil.bind(annotationType, new IntConfig(1)), 2)), 3)), 4)), 5)));
   }
}
