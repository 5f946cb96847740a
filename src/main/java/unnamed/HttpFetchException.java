/* A configuration fetch failed with an HTTP status from the server. */
package unnamed;

public final class HttpFetchException extends FetchException {
    public final int httpStatusCode;

    public HttpFetchException(int httpStatusCode, String message) {
        super(message);
        this.httpStatusCode = httpStatusCode;
    }

    public HttpFetchException(int httpStatusCode, String message, Throwable cause) {
        super(message, cause);
        this.httpStatusCode = httpStatusCode;
    }
}
