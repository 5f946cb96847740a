/*
 * Shared BiConsumerAction that never completes: accept always throws the error ErrorFactory builds
 * from its first argument and ignores the second.
 */
package unnamed;

public final class ThrowingBiConsumer2
implements BiConsumerAction {
    public static final ThrowingBiConsumer2 INSTANCE = new ThrowingBiConsumer2();

    @Override
    public final void accept(Object first, Object second) {
        throw ErrorFactory.createError(first);
    }

    static {
        ReflectionUtil.register(ReflectionUtil.link(DescriptorHolder.class, ReflectionUtil.withFlags(ReflectionUtil.link(DescriptorHolder.class, new IntConfig(1)), 2)));
    }
}
