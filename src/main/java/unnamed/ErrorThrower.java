/*
 * Shared BiConsumerAction whose accept never returns normally: it always throws the error that
 * ErrorFactory.toError builds from its first argument, and it ignores the second.
 */
package unnamed;

public final class ErrorThrower implements BiConsumerAction {
    public static final ErrorThrower INSTANCE = new ErrorThrower();

    @Override
    public final void accept(final Object target, final Object value) {
        throw ErrorFactory.toError(target);
    }

    // Links the nested type chain once when the class is loaded.
    static {
        Class<DescriptorHolder> first = DescriptorHolder.class;
        Class<DescriptorHolder> second = DescriptorHolder.class;
        // The chain starts from ChainSeed(1), is linked through levels 2 and 3, and is then
        // closed.
        ReflectionUtil.complete(ReflectionUtil.forClass(DescriptorHolder.class,
                ReflectionUtil.withIndex(ReflectionUtil.forClass(second, ReflectionUtil.withIndex(ReflectionUtil.forClass(first, new IntConfig(1)), 2)), 3)));
    }
}
