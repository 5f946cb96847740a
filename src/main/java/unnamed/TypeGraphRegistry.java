/*
 * Singleton BiConsumerAction whose accept always throws the exception ExceptionFactory builds from
 * its first argument.
 */
package unnamed;

public final class TypeGraphRegistry implements BiConsumerAction {
    public static final TypeGraphRegistry INSTANCE = new TypeGraphRegistry();

    static {
        // Runs at class load, after INSTANCE is created. It registers IntConfig(1) wrapped in
        // ProtoAnnotation four times, with the indexes 2, 3 and 4 applied in between.
        ReflectionUtil.register(ReflectionUtil.wrap(ProtoAnnotation.class,
                ReflectionUtil.withIndex(ReflectionUtil.wrap(ProtoAnnotation.class,
                        ReflectionUtil.withIndex(ReflectionUtil.wrap(ProtoAnnotation.class,
                                ReflectionUtil.withIndex(ReflectionUtil.wrap(ProtoAnnotation.class, new IntConfig(1)), 2)), 3)), 4)));
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        throw ExceptionFactory.create(obj);
    }

}
