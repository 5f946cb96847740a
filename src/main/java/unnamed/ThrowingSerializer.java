package unnamed;

/**
 * A stateless singleton. a() never writes anything and always throws the exception that
 * ExceptionFactory builds.
 */
public final class ThrowingSerializer implements qq4 {

    public static final ThrowingSerializer INSTANCE = new ThrowingSerializer();

    static {
        // builds the field descriptors; the result is not kept
        Registry.j(ClassBinder.n(ProtoAnnotation.class, Registry.i(ClassBinder.n(ProtoAnnotation.class, Registry.i(ClassBinder.n(ProtoAnnotation.class, new Config(1)), 2)), 3)));
    }

    @Override
    public final void a(Object obj, Object anyValue) {
        throw ExceptionFactory.j(obj);
    }

}
