package unnamed;

public final class ExceptionThrowingAction
implements Encoder {
    public static final ExceptionThrowingAction instance = new ExceptionThrowingAction();

    static {
        Registry.register(ClassBinder.bind(ProtoAnnotation.class, Registry.withNumber(ClassBinder.bind(ProtoAnnotation.class, new Config(1)), 2)));
    }

    @Override
    public final void encode(Object object, Object context) {
        // Every call throws, so nothing is ever encoded through this encoder.
        throw ExceptionFactory.create(object);
    }
}
