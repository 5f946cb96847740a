/*
 * Singleton BiConsumerAction whose encode step never returns normally. It throws whatever
 * ExceptionFactory builds from the first argument and ignores the second. Class initialization
 * runs a nested chain of ReflectionUtil bind and withIndex calls over DescriptorHolder, then hands
 * the result to ReflectionUtil.build without keeping it.
 */
package unnamed;

public final class ClassChainProvider implements BiConsumerAction {
    /**
     * Shared instance; the class keeps no other state.
     */
    public static final ClassChainProvider INSTANCE = new ClassChainProvider();

    // Chains the tag numbers 1 through 12 onto FieldTag.
    static {
        // Evaluation starts innermost at bind on IntConfig(1). Each enclosing withIndex(bind(...),
        // n) applies the next number outward, so 12 is applied last.
        ReflectionUtil.build(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.withIndex(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.withIndex(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.withIndex(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.withIndex(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.withIndex(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.withIndex(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.withIndex(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.withIndex(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.withIndex(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.withIndex(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.withIndex(ReflectionUtil.bind(DescriptorHolder.class, new IntConfig(1)), 2)), 3)), 4)), 5)), 6)), 7)),
                8)), 9)), 10)), 11)), 12)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        // Callers can rely on this throwing every time; obj2 is never read.
        throw ExceptionFactory.create(obj);
    }
}
