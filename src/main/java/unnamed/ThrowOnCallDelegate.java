/*
 * A shared BiConsumerAction whose accept always throws the error that ErrorFactory.create builds
 * from the first argument, and the second argument is ignored.
 */
package unnamed;

public final class ThrowOnCallDelegate implements BiConsumerAction {
    public static final ThrowOnCallDelegate INSTANCE;

    static {
        INSTANCE = new ThrowOnCallDelegate();
        // The result of this chain is discarded, and it runs once, when the class is first
        // initialized.
        ReflectionUtil.apply(ReflectionUtil.chain(DescriptorHolder.class, ReflectionUtil.wrap(ReflectionUtil.chain(DescriptorHolder.class, ReflectionUtil.wrap(ReflectionUtil.chain(DescriptorHolder.class, ReflectionUtil.wrap(ReflectionUtil.chain(DescriptorHolder.class, ReflectionUtil.wrap(ReflectionUtil.chain(DescriptorHolder.class, new IntConfig(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void accept(Object first, Object second) {
        throw ErrorFactory.create(first);
    }
}
