/*
 * A shared singleton consumer whose accept throws whatever ErrorFactory.create builds from its
 * first argument. The second argument is ignored, and the static block registers DescriptorHolder
 * through ReflectionUtil when the class loads.
 */
package unnamed;

public final class ExceptionThrower implements BiConsumerAction {
    public static final ExceptionThrower INSTANCE;

    static {
        INSTANCE = new ExceptionThrower();
        ReflectionUtil.register(ReflectionUtil.wrap(DescriptorHolder.class,
                ReflectionUtil.withIndex(ReflectionUtil.wrap(DescriptorHolder.class, new IntConfig(1)), 2)));
    }

    @Override
    public final void accept(Object arg0, Object arg1) {
        throw ErrorFactory.create(arg0);
    }
}
