/*
 * Provides a single shared consumer that always throws the exception ErrorFactory builds from its
 * first argument, ignoring the second.
 */
package unnamed;

public final class FailingBiConsumer
implements BiConsumerAction {
    public static final FailingBiConsumer INSTANCE = new FailingBiConsumer();

    static {
        // Registers with ReflectionUtil once, at class load, right after INSTANCE is created.
        Class<Annotated> type = Annotated.class;
        Class<Annotated> sameType = Annotated.class;
        ReflectionUtil.register(ChainBuilder.chain(Annotated.class, ReflectionUtil.withIndex(ChainBuilder.chain(sameType, ReflectionUtil.withIndex(ChainBuilder.chain(type, new Args(1)), 2)), 3)));
    }

    @Override
    public final void fail(Object object, Object object2) {
        throw ErrorFactory.forValue(object);
    }
}
