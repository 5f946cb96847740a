/*
 * Stateless singleton action whose accept ignores the context and throws whatever
 * Failures.asThrowable builds from the value, so it never returns normally.
 */
package unnamed;

public final class ThrowingHandler implements BiConsumerAction {

    public static final ThrowingHandler INSTANCE = new ThrowingHandler();

    @Override
    public final void accept(Object value, Object context) {
        throw Failures.asThrowable(value);
    }

    static {
        // Runs once at class initialization and passes ReflectionUtil.install a chain of nested
        // link and atLevel calls on DescriptorHolder.
        Class<DescriptorHolder> innerType = DescriptorHolder.class;
        Class<DescriptorHolder> middleType = DescriptorHolder.class;
        Class<DescriptorHolder> outerType = DescriptorHolder.class;
        ReflectionUtil.install(ReflectionUtil.link(DescriptorHolder.class, ReflectionUtil.atLevel(ReflectionUtil.link(outerType, ReflectionUtil.atLevel(ReflectionUtil.link(middleType, ReflectionUtil.atLevel(ReflectionUtil.link(innerType, new IntConfig(1)), 2)), 3)), 4)));
    }
}
