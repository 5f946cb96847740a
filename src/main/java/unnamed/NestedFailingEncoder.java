/*
 * Encoder singleton whose encode step always throws an exception built from the value it is given.
 */
package unnamed;

public final class NestedFailingEncoder implements BiConsumerAction {
    public static final NestedFailingEncoder INSTANCE = new NestedFailingEncoder();

    @Override
    public final void encode(Object value, Object context) {
        throw ExceptionFactory.create(value);
    }

    static {
        Class<ProtoAnnotation> cls = ProtoAnnotation.class;
        IntConfig config = new IntConfig(1);
        // Runs once at class load. It registers the annotation class bound three levels deep:
        // config 1 innermost, then tag 2, then tag 3.
        ReflectionUtil.register(
                ReflectionUtil.bind(cls, ReflectionUtil.withTag(ReflectionUtil.bind(cls, ReflectionUtil.withTag(ReflectionUtil.bind(cls, config), 2)), 3)));
    }
}
