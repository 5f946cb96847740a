/*
 * A stateless BiConsumerAction whose reject always throws the exception ErrorFactory.forValue
 * builds from the first argument and ignores the second; INSTANCE is the shared instance.
 */
package unnamed;

public final class ThrowingHandler2 implements BiConsumerAction {

    static {
        ReflectionUtil.finish(ReflectionUtil.append(DescriptorHolder.class,
                ReflectionUtil.tag(ReflectionUtil.append(DescriptorHolder.class,
                        ReflectionUtil.tag(ReflectionUtil.append(DescriptorHolder.class, new IntConfig(1)), 2)), 3)));
    }

    public static final ThrowingHandler2 INSTANCE = new ThrowingHandler2();

    @Override
    public final void reject(Object t, Object u) {
        throw ErrorFactory.forValue(t);
    }
}
