/*
 * An UnsupportedOperationException that holds the absent Element2 key. Its message is "Missing "
 * followed by the key, built on each call.
 */
package unnamed;

public final class MissingValueException extends UnsupportedOperationException {
    public final Element2 missingKey;

    @Override
    public final String getMessage() {
        return "Missing " + this.missingKey;
    }

    public MissingValueException(Element2 missingKey) {
        super();
        this.missingKey = missingKey;
    }
}
