/*
 * Singleton two-argument action that never completes normally. accept throws whatever ErrorFactory
 * builds from the first argument and ignores the second.
 */
package unnamed;

public final class ThrowingHandler6 implements BiConsumerAction {
    public static final ThrowingHandler6 INSTANCE = new ThrowingHandler6();

    @Override
    public void accept(Object msg, Object properties) {
        throw ErrorFactory.create(msg);
    }

    static {
        final Class<DescriptorHolder> Recorder = DescriptorHolder.class;
        final Class<DescriptorHolder> Annotated = Recorder;
        // Loading the class registers a chain built three levels deep over the Annotated class.
        ReflectionUtil.register(ReflectionUtil.build(Annotated, ReflectionUtil.wrap(ReflectionUtil.build(Recorder, ReflectionUtil.wrap(ReflectionUtil.build(Annotated, new IntConfig(1)), 2)), 3)));
    }
}
