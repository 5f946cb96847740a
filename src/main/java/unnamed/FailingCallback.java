/*
 * Callback whose fail method always throws the exception that ErrorFactory.unsupported builds from
 * the given exception. The shared INSTANCE is created before the static block registers an
 * DescriptorHolder description with ReflectionUtil.
 */
package unnamed;

public final class FailingCallback implements BiConsumerAction {

    public static final FailingCallback INSTANCE = new FailingCallback();

    static {
        Class<DescriptorHolder> type = DescriptorHolder.class;
        ReflectionUtil.register(ReflectionUtil.describe(DescriptorHolder.class,
                ReflectionUtil.withIndex(ReflectionUtil.describe(type, new IntConfig(1)), 2)));
    }

    @Override
    public final void fail(Object realException, Object yieldedElement) {
        throw ErrorFactory.unsupported(realException);
    }
}
