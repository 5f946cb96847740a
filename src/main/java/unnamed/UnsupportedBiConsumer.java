package unnamed;

public final class UnsupportedBiConsumer implements PairConsumer {

    public static final UnsupportedBiConsumer INSTANCE = new UnsupportedBiConsumer();

    static {
        // Runs once, when the class is loaded.
        Registry.register(ClassBinder.bind(ProtoAnnotation.class, Registry.withOrder(ClassBinder.bind(ProtoAnnotation.class, Registry.withOrder(ClassBinder.bind(ProtoAnnotation.class, new Config(1)), 2)), 3)));
    }

    @Override
    public final void accept(Object object, Object object2) {
        // Every call throws, built from the first argument.
        throw ExceptionFactory.unsupported(object);
    }
}
