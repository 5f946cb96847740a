/*
 * Encoder singleton whose encode step always throws an exception built from the value it is given.
 */
package unnamed;

public final class FailingEncoder implements BiConsumerAction {
    public static final FailingEncoder INSTANCE = new FailingEncoder();

    @Override
    public final void encode(Object value, Object context) {
        throw ExceptionFactory.create(value);
    }

    static {
        // Runs once at class load. It registers the annotation class bound with config 1, wrapped
        // with tag 2.
        Class<ProtoAnnotation> cls = ProtoAnnotation.class;
        IntConfig config = new IntConfig(1);
        ReflectionUtil.register(ReflectionUtil.bind(cls, ReflectionUtil.withTag(ReflectionUtil.bind(cls, config), 2)));
    }
}
