package unnamed;

/**
 * Receives an int value.
 */
public interface IntCallback {
    /**
     * Takes a primitive int, so no boxing happens on each call.
     */
    void accept(int value);
}
