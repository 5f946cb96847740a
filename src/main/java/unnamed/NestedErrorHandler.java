/*
 * Singleton BiConsumerAction that discards its second argument and throws ErrorFactory.propagate
 * of the first. Loading the class registers a DescriptorHolder binding with nest levels 2, 3 and 4
 * around an IntConfig of 1, one level deeper than ErrorThrowingHandler's.
 */
package unnamed;

public final class NestedErrorHandler implements BiConsumerAction {
    public static final NestedErrorHandler INSTANCE = new NestedErrorHandler();

    static {
        Class<DescriptorHolder> holderClass = DescriptorHolder.class;
        Class<DescriptorHolder> nestedHolderClass = DescriptorHolder.class;
        Class<DescriptorHolder> outerHolderClass = DescriptorHolder.class;
        ReflectionUtil.register(ReflectionUtil.bind(DescriptorHolder.class, ReflectionUtil.nest(ReflectionUtil.bind(outerHolderClass, ReflectionUtil.nest(ReflectionUtil.bind(nestedHolderClass, ReflectionUtil.nest(ReflectionUtil.bind(holderClass, new IntConfig(1)), 2)), 3)), 4)));
    }

    @Override // unnamed.BiConsumerAction
    public final void accept(Object first, Object second) {
        throw ErrorFactory.propagate(first);
    }
}
