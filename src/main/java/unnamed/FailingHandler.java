/*
 * Encoder whose encode always throws the exception that ExceptionFactory.unsupported builds for
 * the value. Loading the class also runs a one-time ReflectionUtil registration.
 */
package unnamed;

public final class FailingHandler implements BiConsumerAction {
    public static final FailingHandler INSTANCE = new FailingHandler();

    static {
        Class<ProtoAnnotation> cls = ProtoAnnotation.class;

        ReflectionUtil.register(ReflectionUtil.bind(cls, ReflectionUtil.withIndex(ReflectionUtil.bind(cls, new IntConfig(1)), 2)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw ExceptionFactory.unsupported(obj);
    }
}
