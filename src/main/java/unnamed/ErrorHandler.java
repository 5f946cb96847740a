package unnamed;

/**
 * Encoder that rejects every value it is given. Loading the class
 * registers a binding for {@link BoundType}.
 */
public final class ErrorHandler implements Encoder
{
    public static final ErrorHandler INSTANCE = new ErrorHandler();
    /**
     * Runs once on class load, after INSTANCE is assigned, because static initialisers run in
     * textual order.
     */
    static
    {
        Registry.register(
            ClassBinder.bind(
                BoundType.class,
                new Options(1)));
    }

    @Override
    public void handleError(Object value, Object output)
    {
        throw ExceptionFactory.of(value);
    }
}
