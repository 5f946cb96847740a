/*
 * Stateless BiConsumerAction shared as INSTANCE; its accept always throws an exception built from
 * the value and ignores the context.
 */
package unnamed;

public final class ThrowingBiConsumer4 implements BiConsumerAction {
    public static final ThrowingBiConsumer4 INSTANCE = new ThrowingBiConsumer4();

    static {
        Class<ProtoAnnotation> type = ProtoAnnotation.class;
        // Starting from IntConfig(1), the call binds to ProtoAnnotation and tags with 2, 3, 4 and
        // 5 in turn, from the inside outward, then builds the result once at class load.
        ReflectionUtil.build(ReflectionUtil.bind(type, ReflectionUtil.withTag(ReflectionUtil.bind(type, ReflectionUtil.withTag(ReflectionUtil.bind(type, ReflectionUtil.withTag(ReflectionUtil.bind(type, ReflectionUtil.withTag(ReflectionUtil.bind(type,
                new IntConfig(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void accept(Object value, Object context) {
        throw ExceptionFactory.create(value);
    }
}
