/*
 * A shared action whose accept always throws the exception that ExceptionFactory builds from key,
 * ignoring the second argument.
 */
package unnamed;

public final class ThrowingActionHandler implements BiConsumerAction {

	public static final ThrowingActionHandler INSTANCE;

   @Override
   public final void accept(Object key, Object cacheAction) {
      throw ExceptionFactory.create(key);
   }

	static {
		INSTANCE = new ThrowingActionHandler();
		Class<DescriptorHolder> annotationType = DescriptorHolder.class;
		// Builds a DescriptorHolder chain: IntConfig(1) is bound first, then tagged and rebound
		// for tags 2, 3 and 4 in turn.
		ReflectionUtil.build(ReflectionUtil.bind(DescriptorHolder.class, ReflectionUtil.withTag(ReflectionUtil.bind(DescriptorHolder.class, ReflectionUtil.withTag(ReflectionUtil.bind(annotationType, ReflectionUtil.withTag(ReflectionUtil.bind(annotationType, new IntConfig(1)), 2)), 3)), 4)));
	}
}
