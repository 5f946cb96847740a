package unnamed;

/**
 * A ValueSource that only keeps the TypedHolder given to its constructor.
 */
public final class DelegatingValueSource implements ValueSource {

    public final TypedHolder delegate;

    public DelegatingValueSource(TypedHolder delegate) {
        this.delegate = delegate;
    }
}
