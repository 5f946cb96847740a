package unnamed;

public interface AdConfig {
    /**
     * Takes a ys0 continuation and returns an untyped result.
     */
    Object convert(ys0 continuation);
}
