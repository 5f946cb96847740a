/*
 * Singleton BiConsumerAction that ignores its second argument and throws whatever
 * ErrorFactory.propagate makes of the first. Loading the class also registers a DescriptorHolder
 * binding.
 */
package unnamed;

public final class ErrorThrowingHandler implements BiConsumerAction {
    public static final ErrorThrowingHandler INSTANCE = new ErrorThrowingHandler();

    static {
        Class<DescriptorHolder> holderClass = DescriptorHolder.class;
        Class<DescriptorHolder> nestedHolderClass = DescriptorHolder.class;
        // Nest levels 2 and 3 wrap an IntConfig of 1; NestedErrorHandler registers the same chain
        // with one more level.
        ReflectionUtil.register(ReflectionUtil.bind(DescriptorHolder.class, ReflectionUtil.nest(ReflectionUtil.bind(nestedHolderClass, ReflectionUtil.nest(ReflectionUtil.bind(holderClass, new IntConfig(1)), 2)), 3)));
    }

    @Override // unnamed.BiConsumerAction
    public final void accept(Object first, Object second) {
        throw ErrorFactory.propagate(first);
    }
}
