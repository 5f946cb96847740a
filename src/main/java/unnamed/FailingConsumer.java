/*
 * Singleton BiConsumerAction whose accept throws the exception that ExceptionFactory builds from
 * its first argument. Loading the class also registers nested ProtoAnnotation bindings with
 * ReflectionUtil, using indexes 1, 2 and 3.
 */
package unnamed;

public final class FailingConsumer implements BiConsumerAction {

    public static final FailingConsumer INSTANCE = new FailingConsumer();

    static {
            Class<ProtoAnnotation> annotation = ProtoAnnotation.class;
            Class<ProtoAnnotation> annotation1 = ProtoAnnotation.class;
            ReflectionUtil.register(ReflectionUtil.bind(ProtoAnnotation.class, ReflectionUtil.withIndex(ReflectionUtil.bind(annotation1, ReflectionUtil.withIndex(ReflectionUtil.bind(annotation, new IntConfig(1)), 2)), 3)));
    }

    @Override
    public final void accept(Object value, Object obj) {
        throw ExceptionFactory.create(value);
    }
}
