/*
 * Receives one response's status code, any IOException and its body bytes.
 */
package unnamed;

import java.io.IOException;

public interface ResponseCallback {
    void onResult(int statusCode, IOException error, byte[] body);
}
