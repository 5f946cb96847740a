/*
 * Singleton two-argument consumer whose accept always throws the exception that
 * OfficeUtils.unexpected builds from its first argument. Loading the class registers five nested
 * ReflectionUtil.link calls on DescriptorHolder.class, wrapped with indices 2 to 5 around IntConfig(1).
 */
package unnamed;

public final class ThrowingConsumer3 implements BiConsumerAction {
    public static final ThrowingConsumer3 INSTANCE = new ThrowingConsumer3();

    static {
        ReflectionUtil.register(ReflectionUtil.link(DescriptorHolder.class, ReflectionUtil.withIndex(ReflectionUtil.link(DescriptorHolder.class, ReflectionUtil.withIndex(ReflectionUtil.link(DescriptorHolder.class, ReflectionUtil.withIndex(ReflectionUtil.link(DescriptorHolder.class, ReflectionUtil.withIndex(ReflectionUtil.link(DescriptorHolder.class, new IntConfig(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void accept(final Object o, final Object o2) {
        throw ExceptionFactory.unexpectedValue(o);
    }
}
