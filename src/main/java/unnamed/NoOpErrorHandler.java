/*
 * A shared singleton callback whose onError always throws an error built by ErrorFactory from the
 * first argument; the second argument is ignored. Loading the class also builds reflection
 * metadata for DescriptorHolder.
 */
package unnamed;

public final class NoOpErrorHandler implements BiConsumerAction {
    public static final NoOpErrorHandler INSTANCE = new NoOpErrorHandler();
    static {
        Class<DescriptorHolder> parentClass = DescriptorHolder.class;
        ReflectionUtil.build(ReflectionUtil.annotate(
                DescriptorHolder.class,
                ReflectionUtil.withId(ReflectionUtil.annotate(parentClass, new IntConfig(1)), 2)));
    }

    @Override
    public final void onError(Object factory, Object errorValue) {
        throw ErrorFactory.newError(factory);
    }

}
