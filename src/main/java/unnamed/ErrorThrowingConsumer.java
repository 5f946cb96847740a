package unnamed;

/**
 * Encoder whose encode never produces output and always throws.
 */
public final class ErrorThrowingConsumer implements Encoder {
    public static final ErrorThrowingConsumer INSTANCE = new ErrorThrowingConsumer();

    @Override
    public final void encode(Object obj, Object encoderContext) {
        throw ExceptionFactory.create(obj);
    }

    static {
        Class<ProtoAnnotation> type = ProtoAnnotation.class;

        // Each step binds ProtoAnnotation around the previous result, so the registered binding
        // nests tags 1 through 9 in that order.
        var binding = ClassBinder.bind(type, new SeedEntry(1));
        var wrapped = Registry.wrap(binding, 2);

        binding = ClassBinder.bind(type, wrapped);
        wrapped = Registry.wrap(binding, 3);

        binding = ClassBinder.bind(type, wrapped);
        wrapped = Registry.wrap(binding, 4);

        binding = ClassBinder.bind(type, wrapped);
        wrapped = Registry.wrap(binding, 5);

        binding = ClassBinder.bind(type, wrapped);
        wrapped = Registry.wrap(binding, 6);

        binding = ClassBinder.bind(type, wrapped);
        wrapped = Registry.wrap(binding, 7);

        binding = ClassBinder.bind(type, wrapped);
        wrapped = Registry.wrap(binding, 8);

        binding = ClassBinder.bind(type, wrapped);
        wrapped = Registry.wrap(binding, 9);

        binding = ClassBinder.bind(type, wrapped);
        Registry.register(binding);
    }
}
