/* A configuration fetch failed on the client side. */
package unnamed;

public final class ClientException extends FetchException {
    public ClientException(String message) {
        super(message);
    }
}
