package unnamed;

public final class FailingHandler implements Encoder {
    public static final FailingHandler INSTANCE = new FailingHandler();

    static {
        Class<ProtoAnnotation> cls = ProtoAnnotation.class;

        // Registration runs once, when this class is first initialised.
        Registry.register(ClassBinder.bind(cls, Registry.withIndex(ClassBinder.bind(cls, new ProtoAnnotationValue(1)), 2)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw ExceptionFactory.unsupported(obj);
    }
}
