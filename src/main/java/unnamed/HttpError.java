/* An HTTP failure of a configuration server: its status code and message. */
package unnamed;

public final class HttpError extends Exception {
    public final int statusCode;
    public final int flags;

    public HttpError(int statusCode, String message, int flags) {
        super(message);
        this.statusCode = statusCode;
        this.flags = flags;
    }
}
