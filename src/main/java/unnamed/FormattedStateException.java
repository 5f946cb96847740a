/*
 * IllegalStateException whose message is either given directly or built with String.format from a
 * pattern and arguments.
 */
package unnamed;

public final class FormattedStateException extends IllegalStateException {
    public FormattedStateException(String messageFormat, Object... messageParameters) {
        super(String.format(messageFormat, messageParameters));
    }

    public FormattedStateException(String result) {
        super(result);
    }
}
