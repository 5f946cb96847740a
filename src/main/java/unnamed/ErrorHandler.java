package unnamed;

/**
 * Encoder that rejects every value it is given. Loading the class
 * registers a binding for {@link BoundType}.
 */
public final class ErrorHandler implements BiConsumerAction
{
    public static final ErrorHandler INSTANCE = new ErrorHandler();
    /**
     * Runs once on class load, after INSTANCE is assigned, because static initialisers run in
     * textual order.
     */
    static
    {
        ReflectionUtil.register(
            ReflectionUtil.bind(
                DescriptorHolder.class,
                new IntConfig(1)));
    }

    @Override
    public void handleError(Object value, Object output)
    {
        throw ExceptionFactory.of(value);
    }
}
