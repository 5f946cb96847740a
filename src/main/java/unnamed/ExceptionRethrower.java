/*
 * A singleton BiConsumerAction whose encode always throws the exception
 * ExceptionFactory.unsupported builds for its first argument, ignoring the second. Loading the
 * class registers, through ReflectionUtil, DescriptorHolder bindings nested with indices 2 and 3
 * around an IntConfig of 1.
 */
package unnamed;

public final class ExceptionRethrower implements BiConsumerAction {
    public static final ExceptionRethrower INSTANCE;

    static {
        INSTANCE = new ExceptionRethrower();
        ReflectionUtil.register(ReflectionUtil.bind(DescriptorHolder.class, ReflectionUtil.withIndex(ReflectionUtil.bind(DescriptorHolder.class, ReflectionUtil.withIndex(ReflectionUtil.bind(DescriptorHolder.class, new IntConfig(1)), 2)), 3)));
    }

    @Override
    public final void encode(Object obj, Object target) {
        throw ExceptionFactory.unsupported(obj);
    }
}
