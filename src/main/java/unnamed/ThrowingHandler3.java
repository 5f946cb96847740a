/*
 * A shared BiConsumerAction whose accept always throws the error ErrorFactory builds from its
 * first argument. Loading the class also installs a DescriptorHolder wrapper nested three levels
 * deep.
 */
package unnamed;

public final class ThrowingHandler3 implements BiConsumerAction {

    public static final ThrowingHandler3 INSTANCE;

    static {
        INSTANCE = new ThrowingHandler3();
        ReflectionUtil.install(ReflectionUtil.wrap(DescriptorHolder.class, ReflectionUtil.withLevel(ReflectionUtil.wrap(DescriptorHolder.class, ReflectionUtil.withLevel(ReflectionUtil.wrap(DescriptorHolder.class, new IntConfig(1)), 2)), 3)));
    }

    @Override
    public void accept(final Object o, final Object o2) {
        // The second argument is ignored.
        throw ErrorFactory.create(o);
    }
}
