/*
 * Singleton action whose static initializer registers one nested ReflectionUtil chain over
 * ProtoAnnotation; encode never encodes and always throws the unsupported exception built from its
 * first argument.
 */
package unnamed;

public final class AdapterRegistrationB implements BiConsumerAction {
    public static final AdapterRegistrationB INSTANCE;

    static {
        AdapterRegistrationB obj = new AdapterRegistrationB();
        INSTANCE = obj;
        Class<ProtoAnnotation> cls = ProtoAnnotation.class;
        Class<ProtoAnnotation> cls2 = ProtoAnnotation.class;
        Class<ProtoAnnotation> cls3 = ProtoAnnotation.class;
        Class<ProtoAnnotation> cls4 = ProtoAnnotation.class;
        // Evaluation starts innermost: bind around IntConfig(1), then withIndex 2, 3 and 4, each
        // followed by another bind, so the registered value holds four bindings.
        ReflectionUtil.register(ReflectionUtil.bind(cls4, ReflectionUtil.withIndex(ReflectionUtil.bind(cls3, ReflectionUtil.withIndex(ReflectionUtil.bind(cls2, ReflectionUtil.withIndex(ReflectionUtil.bind(cls, new IntConfig(1)), 2)), 3)), 4)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw ExceptionFactory.unsupported(obj);
    }
}
