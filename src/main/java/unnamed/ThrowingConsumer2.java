/*
 * A stateless BiConsumerAction singleton whose accept always throws, building the exception from
 * the first argument and ignoring the second. Loading the class also registers a nested
 * ReflectionUtil wrapping of DescriptorHolder.
 */
package unnamed;

public final class ThrowingConsumer2 implements BiConsumerAction {
    public static final ThrowingConsumer2 INSTANCE = new ThrowingConsumer2();

    static {
        Class<DescriptorHolder> innerClass = DescriptorHolder.class;
        Class<DescriptorHolder> middleClass = DescriptorHolder.class;
        ReflectionUtil.register(ReflectionUtil.wrap(DescriptorHolder.class, ReflectionUtil.withIndex(ReflectionUtil.wrap(middleClass, ReflectionUtil.withIndex(ReflectionUtil.wrap(innerClass, new IntConfig(1)), 2)), 3)));
    }

    @Override
    public final void accept(Object t, Object u) {
        throw ErrorFactory.newException(t);
    }
}
