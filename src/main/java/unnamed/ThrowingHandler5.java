/*
 * Singleton BiConsumerAction that never completes normally: accept throws whatever
 * ErrorFactory.toError produces from param1 and ignores param2.
 */
package unnamed;

public final class ThrowingHandler5 implements BiConsumerAction {

    public static final ThrowingHandler5 INSTANCE = new ThrowingHandler5();

    @Override
    public final void accept(final Object param1, final Object param2) {
        throw ErrorFactory.toError(param1);
    }

    // Links the nested type chain once when the class is loaded.
    static {
        Class<DescriptorHolder> first = DescriptorHolder.class;
        Class<DescriptorHolder> second = DescriptorHolder.class;
        // Uses the same chain construction as ErrorThrower: seed 1, linked through levels 2 and 3,
        // then closed.
        ReflectionUtil.complete(ReflectionUtil.forClass(DescriptorHolder.class,
                ReflectionUtil.withIndex(ReflectionUtil.forClass(second, ReflectionUtil.withIndex(ReflectionUtil.forClass(first, new IntConfig(1)), 2)), 3)));
    }
}
