/*
 * A singleton BiConsumerAction whose accept always throws the exception
 * ExceptionFactory.unsupported builds for its first argument, ignoring the second. Loading the
 * class registers, through ReflectionUtil, DescriptorHolder bindings nested with indices 2 to 5
 * around an IntConfig of 1.
 */
package unnamed;

public final class MappingRethrower implements BiConsumerAction {
    public static final MappingRethrower INSTANCE;

    static {
        INSTANCE = new MappingRethrower();
        ReflectionUtil.register(ReflectionUtil.bind(DescriptorHolder.class, ReflectionUtil.withIndex(ReflectionUtil.bind(DescriptorHolder.class, ReflectionUtil.withIndex(ReflectionUtil.bind(DescriptorHolder.class, ReflectionUtil.withIndex(ReflectionUtil.bind(DescriptorHolder.class, ReflectionUtil.withIndex(ReflectionUtil.bind(DescriptorHolder.class, new IntConfig(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void accept(Object obj, Object target) {
        throw ExceptionFactory.unsupported(obj);
    }
}
