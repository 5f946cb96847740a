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
        Class<DescriptorHolder> type = DescriptorHolder.class;
        Class<DescriptorHolder> sameType = DescriptorHolder.class;
        ReflectionUtil.register(ReflectionUtil.chain(DescriptorHolder.class, ReflectionUtil.withIndex(ReflectionUtil.chain(sameType, ReflectionUtil.withIndex(ReflectionUtil.chain(type, new IntConfig(1)), 2)), 3)));
    }

    @Override
    public final void fail(Object object, Object object2) {
        throw ErrorFactory.forValue(object);
    }
}
