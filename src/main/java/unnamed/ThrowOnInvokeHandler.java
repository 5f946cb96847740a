/*
 * Holds one shared BiConsumerAction whose accept always throws the error ErrorFactory builds from
 * its first argument and ignores the second. The static block runs once on class load and chains
 * four ReflectionUtil.wrap calls around Args(1), with indices 2, 3 and 4.
 */
package unnamed;

public final class ThrowOnInvokeHandler implements BiConsumerAction {
    public static final ThrowOnInvokeHandler INSTANCE = new ThrowOnInvokeHandler();

    @Override
    public final void accept(Object obj, Object obj2) {
        throw ErrorFactory.create(obj);
    }

    static {
        ReflectionUtil.finish(ReflectionUtil.wrap(DescriptorHolder.class, ReflectionUtil.withIndex(ReflectionUtil.wrap(DescriptorHolder.class, ReflectionUtil.withIndex(ReflectionUtil.wrap(DescriptorHolder.class, ReflectionUtil.withIndex(ReflectionUtil.wrap(DescriptorHolder.class, new IntConfig(1)), 2)), 3)), 4)));
    }
}
