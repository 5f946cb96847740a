package unnamed;

public final class ThrowingBiConsumer4 implements Encoder {
    public static final ThrowingBiConsumer4 INSTANCE = new ThrowingBiConsumer4();

    static {
        Class<ProtoAnnotation> type = ProtoAnnotation.class;
        // Binds ProtoAnnotation five times, with tags 2 through 5 applied from the innermost call
        // outward.
        Registry.build(ClassBinder.bind(type, Registry.withTag(ClassBinder.bind(type, Registry.withTag(ClassBinder.bind(type, Registry.withTag(ClassBinder.bind(type, Registry.withTag(ClassBinder.bind(type,
                new Config(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void encode(Object value, Object context) {
        // Every encode call throws.
        throw ExceptionFactory.create(value);
    }
}
