package unnamed;

public final class AdapterRegistrationA implements Encoder {
    public static final AdapterRegistrationA INSTANCE;

    static {
        AdapterRegistrationA obj = new AdapterRegistrationA();
        INSTANCE = obj;
        Class<AnnotatedType> cls = AnnotatedType.class;
        // Registration runs once, when this class is first initialized.
        Registry.register(ClassBinder.bind(cls, Registry.wrap(ClassBinder.bind(cls, new Options(1)), 2)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        // Encoding is never supported; every call throws.
        throw ExceptionFactory.unsupported(obj);
    }
}
