/*
 * Singleton action whose static initializer registers, through ReflectionUtil, a DescriptorHolder
 * binding around IntConfig(1) that is wrapped with 2 and bound again; encode never encodes and
 * always throws the unsupported exception built from its first argument.
 */
package unnamed;

public final class AdapterRegistrationA implements BiConsumerAction {
    public static final AdapterRegistrationA INSTANCE;

    static {
        AdapterRegistrationA obj = new AdapterRegistrationA();
        INSTANCE = obj;
        Class<DescriptorHolder> cls = DescriptorHolder.class;
        ReflectionUtil.register(ReflectionUtil.bind(cls, ReflectionUtil.wrap(ReflectionUtil.bind(cls, new IntConfig(1)), 2)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw ExceptionFactory.unsupported(obj);
    }
}
