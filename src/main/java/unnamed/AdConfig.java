package unnamed;

public interface AdConfig {
    /**
     * Takes a continuation and returns an untyped result.
     */
    Object convert(Continuation2 continuation);
}
