/*
 * Singleton BiConsumerAction whose accept always throws the exception ExceptionFactory builds from
 * its first argument. Loading the class registers one DescriptorHolder binding.
 */
package unnamed;

public final class ThrowingAccessor implements BiConsumerAction {

    public static final ThrowingAccessor INSTANCE = new ThrowingAccessor();

    static {
        ReflectionUtil.register(ReflectionUtil.bind(DescriptorHolder.class, new IntConfig(1)));
    }

    @Override
    public void accept(Object outerType, Object arg1) {
        throw ExceptionFactory.create(outerType);
    }
}
