package unnamed;

/**
 * Encoder that rejects every value. The static block registers a ProtoAnnotation binding tagged 2.
 */
public final class FailingEncoder implements Encoder {
    public static final FailingEncoder INSTANCE = new FailingEncoder();

    @Override
    public final void encode(Object value, Object context) {
        // Every call throws, so encode never returns normally.
        throw ExceptionFactory.create(value);
    }

    static {
        Class<ProtoAnnotation> cls = ProtoAnnotation.class;
        Config config = new Config(1);
        Registry.register(ClassBinder.bind(cls, Registry.withTag(ClassBinder.bind(cls, config), 2)));
    }
}
