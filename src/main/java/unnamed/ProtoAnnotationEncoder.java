/*
 * A singleton BiConsumerAction whose accept always throws the exception that ExceptionFactory
 * builds from its first argument.
 */
package unnamed;

public final class ProtoAnnotationEncoder implements BiConsumerAction {
    public static final ProtoAnnotationEncoder INSTANCE = new ProtoAnnotationEncoder();

    static {
        // Runs once when the class loads. It chains three bind calls on ProtoAnnotation, starting
        // from an IntConfig of 1 and passing each result through wrap with 2 and then 3, and then
        // registers the last binder.
        IntConfig config = new IntConfig(1);
        Class<ProtoAnnotation> clazz = ProtoAnnotation.class;
        Object binder = ReflectionUtil.bind(clazz, config);
        int i = 2;
        Object builder = ReflectionUtil.wrap(binder, i);

        Class<ProtoAnnotation> annotationType = ProtoAnnotation.class;
        binder = ReflectionUtil.bind(annotationType, builder);
        i = 3;
        builder = ReflectionUtil.wrap(binder, i);

        Class<ProtoAnnotation> annotationType2 = ProtoAnnotation.class;
        binder = ReflectionUtil.bind(annotationType2, builder);
        ReflectionUtil.register(binder);
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        throw ExceptionFactory.create(obj);
    }
}
