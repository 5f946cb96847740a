package unnamed;

/**
 * Registers the nested ProtoAnnotation binding once, at class load.
 */
public final class ProtoAnnotationRegistrar implements PayloadEncoder {

    public static final ProtoAnnotationRegistrar instance = new ProtoAnnotationRegistrar();

    static {
        Class<ProtoAnnotation> firstType = ProtoAnnotation.class;
        Class<ProtoAnnotation> secondType = ProtoAnnotation.class;
        Class<ProtoAnnotation> thirdType = ProtoAnnotation.class;
        // Nested bindings tagged 2, 3 and 4 around the innermost config.
        Registry.register(ClassBinder.bind(ProtoAnnotation.class, Registry.withTag(ClassBinder.bind(thirdType,
                Registry.withTag(ClassBinder.bind(secondType, Registry.withTag(ClassBinder.bind(firstType,
                        new Config(1)), 2)), 3)), 4)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // Every call throws, whatever the value.
        throw ExceptionFactory.unsupported(value);
    }
}
