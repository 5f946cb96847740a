/*
 * Supplies a shared consumer whose encode always throws the exception that ExceptionFactory builds
 * from the given object. Its static initializer registers a nested ProtoAnnotation binding.
 */
package unnamed;

public final class ErrorThrowingConsumer implements BiConsumerAction {
    public static final ErrorThrowingConsumer INSTANCE = new ErrorThrowingConsumer();

    @Override
    public final void encode(Object obj, Object encoderContext) {
        throw ExceptionFactory.create(obj);
    }

    static {
        // Starts from IntConfig(1), then alternately binds ProtoAnnotation to the current value
        // and wraps that binding with the next number from 2 through 9. Only the final binding is
        // registered, so the order of the steps sets the nesting.
        Class<ProtoAnnotation> type = ProtoAnnotation.class;

        var binding = ReflectionUtil.bind(type, new IntConfig(1));
        var wrapped = ReflectionUtil.wrap(binding, 2);

        binding = ReflectionUtil.bind(type, wrapped);
        wrapped = ReflectionUtil.wrap(binding, 3);

        binding = ReflectionUtil.bind(type, wrapped);
        wrapped = ReflectionUtil.wrap(binding, 4);

        binding = ReflectionUtil.bind(type, wrapped);
        wrapped = ReflectionUtil.wrap(binding, 5);

        binding = ReflectionUtil.bind(type, wrapped);
        wrapped = ReflectionUtil.wrap(binding, 6);

        binding = ReflectionUtil.bind(type, wrapped);
        wrapped = ReflectionUtil.wrap(binding, 7);

        binding = ReflectionUtil.bind(type, wrapped);
        wrapped = ReflectionUtil.wrap(binding, 8);

        binding = ReflectionUtil.bind(type, wrapped);
        wrapped = ReflectionUtil.wrap(binding, 9);

        binding = ReflectionUtil.bind(type, wrapped);
        ReflectionUtil.register(binding);
    }
}
