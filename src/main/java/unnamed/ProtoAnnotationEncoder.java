package unnamed;

public final class ProtoAnnotationEncoder implements Encoder {
    public static final ProtoAnnotationEncoder INSTANCE = new ProtoAnnotationEncoder();

    static {
        Config config = new Config(1);
        Class<ProtoAnnotation> clazz = ProtoAnnotation.class;
        ClassBinder binder = ClassBinder.bind(clazz, config);
        int i = 2;
        Registry builder = Registry.wrap(binder, i);

        Class<ProtoAnnotation> annotationType = ProtoAnnotation.class;
        binder = ClassBinder.bind(annotationType, builder);
        i = 3;
        builder = Registry.wrap(binder, i);

        Class<ProtoAnnotation> annotationType2 = ProtoAnnotation.class;
        binder = ClassBinder.bind(annotationType2, builder);
        Registry.register(binder);
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw ExceptionFactory.create(obj);
    }
}
