/*
 * When the class loads, it registers a ProtoAnnotation binding nested four deep around an
 * IntConfig of 1. It also exposes a shared instance whose encode always throws. Static
 * initializers run in textual order, so instance already exists when the registration block runs.
 */
package unnamed;

public final class ProtoAnnotationRegistrar implements BiConsumerAction {

    public static final ProtoAnnotationRegistrar instance = new ProtoAnnotationRegistrar();

    static {
        Class<ProtoAnnotation> firstType = ProtoAnnotation.class;
        Class<ProtoAnnotation> secondType = ProtoAnnotation.class;
        Class<ProtoAnnotation> thirdType = ProtoAnnotation.class;
        // Nested bindings tagged 2, 3 and 4 around the innermost config.
        ReflectionUtil.register(ReflectionUtil.bind(ProtoAnnotation.class, ReflectionUtil.withTag(ReflectionUtil.bind(thirdType,
                ReflectionUtil.withTag(ReflectionUtil.bind(secondType, ReflectionUtil.withTag(ReflectionUtil.bind(firstType,
                        new IntConfig(1)), 2)), 3)), 4)));
    }

    @Override
    public final void encode(Object value, Object context) {
        throw ExceptionFactory.unsupported(value);
    }
}
