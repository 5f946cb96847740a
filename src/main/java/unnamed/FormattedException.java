/* A key or parameter format is not valid. */
package unnamed;

public final class FormattedException extends IllegalArgumentException {
    public FormattedException(String message) {
        super(message);
    }
}
