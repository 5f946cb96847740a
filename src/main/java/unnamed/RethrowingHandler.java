/*
 * Stateless BiConsumerAction whose encode throws the exception that ExceptionFactory builds from
 * the source, ignoring the target. One shared INSTANCE is created before the static registration
 * runs.
 */
package unnamed;

public final class RethrowingHandler
        implements BiConsumerAction
{

    public static final RethrowingHandler INSTANCE = new RethrowingHandler();

    static
    {
        Class<ProtoAnnotation> firstType = ProtoAnnotation.class;
        Class<ProtoAnnotation> secondType = ProtoAnnotation.class;
        Class<ProtoAnnotation> thirdType = ProtoAnnotation.class;
        Class<ProtoAnnotation> fourthType = ProtoAnnotation.class;
        // Registers a nested binding built innermost first: IntConfig(1), then indices 2 through
        // 5, each wrapped in a ProtoAnnotation binding.
        ReflectionUtil.register(ReflectionUtil.bind(ProtoAnnotation.class,
                ReflectionUtil.withIndex(ReflectionUtil.bind(fourthType, ReflectionUtil.withIndex(ReflectionUtil.bind(thirdType, ReflectionUtil.withIndex(ReflectionUtil.bind(secondType, ReflectionUtil.withIndex(ReflectionUtil.bind(firstType, new IntConfig(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void encode(Object source, Object target)
    {
        throw ExceptionFactory.create(source);
    }
}
