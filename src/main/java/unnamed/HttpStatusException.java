/*
 * IOException whose message joins the URL and the status, as in "<url>, status code: 404", and
 * keeps the cause.
 */
package unnamed;

import java.io.IOException;

public final class HttpStatusException extends IOException {
    private static final long serialVersionUID = 1L;

    public HttpStatusException(String url, int status, IOException cause) {
        super(url + ", status code: " + status, cause);
    }
}
