package unnamed;

/**
 * Same as FailingEncoder, except the static block nests one more binding, tagged 3 around tag 2.
 */
public final class NestedFailingEncoder implements Encoder {
    public static final NestedFailingEncoder INSTANCE = new NestedFailingEncoder();

    @Override
    public final void encode(Object value, Object context) {
        // Always throws.
        throw ExceptionFactory.create(value);
    }

    static {
        Class<ProtoAnnotation> cls = ProtoAnnotation.class;
        Config config = new Config(1);
        Registry.register(
                ClassBinder.bind(cls, Registry.withTag(ClassBinder.bind(cls, Registry.withTag(ClassBinder.bind(cls, config), 2)), 3)));
    }
}
