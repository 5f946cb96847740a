/*
 * Shared stateless action whose accept always throws the error ErrorFactory builds from the first
 * argument; the second argument is ignored.
 */
package unnamed;

public final class ThrowingBiConsumer3 implements BiConsumerAction {
    public static final ThrowingBiConsumer3 INSTANCE = new ThrowingBiConsumer3();
    
    static {
        // Runs once when the class loads, nesting DescriptorHolder configurations with index 2 and
        // then 3 around an IntConfig of 1.
        ReflectionUtil
            .build(ReflectionUtil
                    .configure(DescriptorHolder.class, ReflectionUtil
                            .withIndex(ReflectionUtil
                                    .configure(DescriptorHolder.class, ReflectionUtil
                                            .withIndex(ReflectionUtil
                                                    .configure(DescriptorHolder.class, new IntConfig(1)), 2)), 3)));
    }
    
    @Override
    public void accept(Object bytespdc, Object incrFrame) {
        throw ErrorFactory.create(bytespdc);
    }
}
