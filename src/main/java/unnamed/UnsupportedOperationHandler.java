/*
 * Shared action whose handle always throws the exception that ExceptionFactory builds from the
 * first argument; the second argument is ignored. Loading the class also registers a
 * ProtoAnnotation binding.
 */
package unnamed;

public final class UnsupportedOperationHandler implements BiConsumerAction {
    public static final UnsupportedOperationHandler INSTANCE = new UnsupportedOperationHandler();

    static {
        ReflectionUtil.register(ReflectionUtil.bind(ProtoAnnotation.class, ReflectionUtil.withIndex(ReflectionUtil.bind(ProtoAnnotation.class, new IntConfig(1)), 2)));
    }

    @Override
    public void handle(Object arg1, Object arg2) {
        throw ExceptionFactory.create(arg1);
    }
}
