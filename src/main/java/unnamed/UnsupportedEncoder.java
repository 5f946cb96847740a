package unnamed;

public final class UnsupportedEncoder implements Encoder {
    public static final UnsupportedEncoder instance;

    static {
        UnsupportedEncoder unsupportedEncoder = new UnsupportedEncoder();
        instance = unsupportedEncoder;
        Class<AnnotatedType> tagType = AnnotatedType.class;
        Class<AnnotatedType> tagType2 = AnnotatedType.class;
        Registry.register(ClassBinder.bind(AnnotatedType.class,
                Registry.withTag(ClassBinder.bind(tagType2,
                        Registry.withTag(ClassBinder.bind(tagType, new Options(1)), 2)), 3)));
    }

    @Override
    public final void encode(Object value, Object unused) {
        throw ExceptionFactory.create(value);
    }
}
