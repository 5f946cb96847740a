/*
 * Singleton BiConsumerAction whose accept always throws the exception ExceptionFactory builds from
 * its first argument. Loading the class registers one nested chain of DescriptorHolder bindings.
 */
package unnamed;

public final class ThrowingNestedAccessor implements BiConsumerAction {

    public static final ThrowingNestedAccessor INSTANCE = new ThrowingNestedAccessor();

    static {
        // The expression reads from the inside out. The innermost bind wraps IntConfig(1), and
        // each nest level from 2 to 12 is bound to DescriptorHolder again. This gives twelve bind
        // calls and eleven nest calls that form one registered value.
        ReflectionUtil.register(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.nest(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.nest(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.nest(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.nest(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.nest(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.nest(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.nest(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.nest(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.nest(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.nest(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.nest(ReflectionUtil.bind(DescriptorHolder.class, new IntConfig(1)), 2)),
                3)), 4)), 5)), 6)), 7)), 8)), 9)), 10)), 11)), 12)));
    }

    @Override
    public void accept(Object outerType, Object arg1) {
        throw ExceptionFactory.create(outerType);
    }
}
