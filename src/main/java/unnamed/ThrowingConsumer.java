/*
 * Provides a single shared BiConsumerAction whose accept always throws the error built by
 * ErrorFactory.create from the target. Loading the class also registers a nested Annotated type
 * chain with ReflectionUtil.
 */
package unnamed;

public final class ThrowingConsumer implements BiConsumerAction {
    public static final ThrowingConsumer INSTANCE = new ThrowingConsumer();

    // Builds and registers the type chain for Annotated when the class loads.
    static {
        ReflectionUtil.register(ReflectionUtil.wrap(DescriptorHolder.class,
                ReflectionUtil.intern(ReflectionUtil.wrap(DescriptorHolder.class,
                        ReflectionUtil.intern(ReflectionUtil.wrap(DescriptorHolder.class, new IntConfig(1)), 2)), 3)));
    }

    @Override
    public final void accept(Object target, Object value) {
        // The value argument is never read; only the target goes into the error.
        throw ErrorFactory.create(target);
    }
}
