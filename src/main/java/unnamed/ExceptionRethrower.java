package unnamed;

public final class ExceptionRethrower implements Encoder {
    public static final ExceptionRethrower INSTANCE;

    static {
        INSTANCE = new ExceptionRethrower();
        Registry.register(ClassBinder.bind(AnnotatedType.class, Registry.withIndex(ClassBinder.bind(AnnotatedType.class, Registry.withIndex(ClassBinder.bind(AnnotatedType.class, new Options(1)), 2)), 3)));
    }

    @Override
    public final void encode(Object obj, Object target) {
        throw ExceptionFactory.unsupported(obj);
    }
}
