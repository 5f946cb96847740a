package unnamed;

public final class ThrowingAccessor implements VarHandle3 {

    public static final ThrowingAccessor INSTANCE = new ThrowingAccessor();

    static {
        Registry.register(ClassBinder.bind(FieldAnnotation.class, new Options(1)));
    }

    @Override
    public void accept(Object outerType, Object arg1) {
        // Every call throws; the exception is built from the first argument.
        throw ExceptionFactory.create(outerType);
    }
}
