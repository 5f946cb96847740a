/*
 * Shared BiConsumerAction whose accept always throws the exception ExceptionFactory.unsupported
 * builds from the first argument; the second argument is ignored.
 */
package unnamed;

public final class UnsupportedBiConsumer implements BiConsumerAction {

    public static final UnsupportedBiConsumer INSTANCE = new UnsupportedBiConsumer();

    static {
        // Loading the class registers nested ProtoAnnotation bindings built from IntConfig(1) and
        // indexes 2 and 3.
        ReflectionUtil.register(ReflectionUtil.bind(ProtoAnnotation.class, ReflectionUtil.withIndex(ReflectionUtil.bind(ProtoAnnotation.class, ReflectionUtil.withIndex(ReflectionUtil.bind(ProtoAnnotation.class, new IntConfig(1)), 2)), 3)));
    }

    @Override
    public final void accept(Object object, Object object2) {
        throw ExceptionFactory.unsupported(object);
    }
}
