/*
 * A shared, stateless BiConsumerAction whose encode always throws the exception that
 * ExceptionFactory builds from the first argument; the second argument is ignored.
 */
package unnamed;

public final class ThrowOnCallHandler implements BiConsumerAction {
    public static final ThrowOnCallHandler INSTANCE = new ThrowOnCallHandler();

    static {
        // Runs a ReflectionUtil build over ProtoAnnotation once at class load. Nested bind and
        // withTag calls wrap an IntConfig(1) with tags 2 through 7, and the result is discarded.
        Class<ProtoAnnotation> type = ProtoAnnotation.class;
        ReflectionUtil.build(
            ReflectionUtil.bind(type,
            ReflectionUtil.withTag(ReflectionUtil.bind(type,
            ReflectionUtil.withTag(ReflectionUtil.bind(type,
            ReflectionUtil.withTag(ReflectionUtil.bind(type,
            ReflectionUtil.withTag(ReflectionUtil.bind(type,
            ReflectionUtil.withTag(ReflectionUtil.bind(type,
            ReflectionUtil.withTag(ReflectionUtil.bind(type, new IntConfig(1)), 2)), 3)), 4)), 5)), 6)), 7)));
    }

    @Override
    public final void encode(Object object, Object object2) {
        throw ExceptionFactory.create(object);
    }
}
