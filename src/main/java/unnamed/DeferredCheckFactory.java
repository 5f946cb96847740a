package unnamed;

public final class DeferredCheckFactory implements Encoder {
    public static final DeferredCheckFactory instance;

    static {
        instance = new DeferredCheckFactory();
        Class<ProtoAnnotation> annotationType = ProtoAnnotation.class;
        Registry.register(ClassBinder.bind(ProtoAnnotation.class,
                Registry.wrap(ClassBinder.bind(annotationType, new Config(1)), 2)));
    }

    /**
     * Every call throws the exception built from the first argument; the second argument is
     * ignored.
     */
    @Override
    public final void encode(Object obj, Object obj2) {
        throw ExceptionFactory.create(obj);
    }
}
