/*
 * A shared, stateless BiConsumerAction whose accept always throws the error that ErrorFactory
 * builds from the key; the value is never looked at.
 */
package unnamed;

public final class ThrowingBiConsumer implements BiConsumerAction {
	
	public static final ThrowingBiConsumer instance = new ThrowingBiConsumer();

	@Override
	public final void accept(final Object key, final Object value) {
		throw ErrorFactory.newError(key);
	}
	
	static {
		ReflectionUtil.complete(
			ReflectionUtil.forClass(DescriptorHolder.class,
				ReflectionUtil.withIndex(
					ReflectionUtil.forClass(DescriptorHolder.class,
						ReflectionUtil.withIndex(
							ReflectionUtil.forClass(DescriptorHolder.class, new IntConfig(1)),
							2)),
					3)));
	}
}
