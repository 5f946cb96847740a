/*
 * Singleton whose encode always throws the exception that ExceptionFactory builds from its first
 * argument; loading the class also registers a ProtoAnnotation binding through ReflectionUtil.
 */
package unnamed;

public final class DeferredCheckFactory implements BiConsumerAction {
    public static final DeferredCheckFactory instance;

    static {
        instance = new DeferredCheckFactory();
        Class<ProtoAnnotation> annotationType = ProtoAnnotation.class;
        ReflectionUtil.register(ReflectionUtil.bind(ProtoAnnotation.class,
                ReflectionUtil.wrap(ReflectionUtil.bind(annotationType, new IntConfig(1)), 2)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw ExceptionFactory.create(obj);
    }
}
