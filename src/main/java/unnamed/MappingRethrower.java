package unnamed;

public final class MappingRethrower implements Encoder {
    public static final MappingRethrower INSTANCE;

    static {
        INSTANCE = new MappingRethrower();
        Registry.register(ClassBinder.bind(AnnotatedType.class, Registry.withIndex(ClassBinder.bind(AnnotatedType.class, Registry.withIndex(ClassBinder.bind(AnnotatedType.class, Registry.withIndex(ClassBinder.bind(AnnotatedType.class, Registry.withIndex(ClassBinder.bind(AnnotatedType.class, new Options(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void encode(Object obj, Object target) {
        throw ExceptionFactory.unsupported(obj);
    }
}
