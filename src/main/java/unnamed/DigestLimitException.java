/* More digest algorithms were asked for than allowed. */
package unnamed;

public final class DigestLimitException extends Exception {
    public DigestLimitException(String message) {
        super(message);
    }
}
