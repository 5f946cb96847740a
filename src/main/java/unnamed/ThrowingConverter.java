package unnamed;

public final class ThrowingConverter implements qq4 {
    public static final ThrowingConverter INSTANCE = new ThrowingConverter();

    static {
        Class<FieldKey> firstKey = FieldKey.class;
        Class<FieldKey> secondKey = FieldKey.class;
        // Runs once when the class loads, nesting tag 1 inside 2 inside 3 for FieldKey.
        Descriptors.register(KeyedValues.with(FieldKey.class,
                Descriptors.withTag(KeyedValues.with(secondKey,
                        Descriptors.withTag(KeyedValues.with(firstKey, new TagSpec(1)), 2)), 3)));
    }

    @Override
    public final void a(Object value, Object context) {
        // Every call throws; this converter never returns normally.
        throw ExceptionFactory.create(value);
    }
}
