/*
 * Provides a single shared BiConsumerAction whose accept always throws the error built by
 * ErrorFactory.create from the target. Loading the class also registers a nested Annotated type
 * chain with TypeRegistry.
 */
package unnamed;

public final class ThrowingConsumer implements BiConsumerAction {
    public static final ThrowingConsumer INSTANCE = new ThrowingConsumer();

    // Builds and registers the type chain for Annotated when the class loads.
    static {
        TypeRegistry.register(ReflectionUtil.wrap(Annotated.class,
                TypeRegistry.intern(ReflectionUtil.wrap(Annotated.class,
                        TypeRegistry.intern(ReflectionUtil.wrap(Annotated.class, new Args(1)), 2)), 3)));
    }

    @Override
    public final void accept(Object target, Object value) {
        // The value argument is never read; only the target goes into the error.
        throw ErrorFactory.create(target);
    }
}
