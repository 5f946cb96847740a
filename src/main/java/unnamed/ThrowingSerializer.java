/*
 * Shared stateless BiConsumerAction whose method a always throws the exception built by
 * ExceptionFactory.unsupported from its first argument. This refuses the operation for every
 * input.
 */
package unnamed;

public final class ThrowingSerializer implements BiConsumerAction {

    public static final ThrowingSerializer INSTANCE = new ThrowingSerializer();

    static {
        // builds the field descriptors; the result is not kept
        ReflectionUtil.register(ReflectionUtil.bind(ProtoAnnotation.class, ReflectionUtil.withIndex(ReflectionUtil.bind(ProtoAnnotation.class, ReflectionUtil.withIndex(ReflectionUtil.bind(ProtoAnnotation.class, new IntConfig(1)), 2)), 3)));
    }

    @Override
    public final void a(Object obj, Object anyValue) {
        throw ExceptionFactory.unsupported(obj);
    }

}
