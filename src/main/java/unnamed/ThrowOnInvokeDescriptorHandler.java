/*
 * Holds one shared BiConsumerAction whose accept always throws the error ErrorFactory builds from
 * its first argument, never touching the second. The static block runs once when the class loads.
 * It nests eight ReflectionUtil.wrap calls over DescriptorHolder around an IntConfig(1) base, with
 * withTag layers numbered 2 through 8, and hands the result to ReflectionUtil.finish.
 */
package unnamed;

public final class ThrowOnInvokeDescriptorHandler implements BiConsumerAction {
    public static final ThrowOnInvokeDescriptorHandler INSTANCE = new ThrowOnInvokeDescriptorHandler();

    @Override
    public final void accept(Object obj, Object obj2) {
        throw ErrorFactory.create(obj);
    }

    static {
        ReflectionUtil.finish(ReflectionUtil.wrap(DescriptorHolder.class, ReflectionUtil.withTag(ReflectionUtil.wrap(DescriptorHolder.class, ReflectionUtil.withTag(ReflectionUtil.wrap(DescriptorHolder.class, ReflectionUtil.withTag(ReflectionUtil.wrap(DescriptorHolder.class, ReflectionUtil.withTag(ReflectionUtil.wrap(DescriptorHolder.class, ReflectionUtil.withTag(ReflectionUtil.wrap(DescriptorHolder.class, ReflectionUtil.withTag(ReflectionUtil.wrap(DescriptorHolder.class, ReflectionUtil.withTag(ReflectionUtil.wrap(DescriptorHolder.class, new IntConfig(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)));
    }
}
