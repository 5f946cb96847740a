package unnamed;

public final class UnsupportedOperationHandler implements qq4 {
    public static final UnsupportedOperationHandler INSTANCE = new UnsupportedOperationHandler();

    static {
        // Runs once at class initialization, after INSTANCE has been created.
        Registry.register(ClassBinder.bind(ProtoAnnotation.class, Registry.withIndex(ClassBinder.bind(ProtoAnnotation.class, new Config(1)), 2)));
    }

    @Override
    public void handle(Object arg1, Object arg2) {
        // Always throws and never returns normally.
        throw ExceptionFactory.create(arg1);
    }
}
