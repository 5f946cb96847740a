// Thrown by DocumentZipSource when its reading was cancelled.
package unnamed;

import java.io.IOException;

public final class OperationCancelledException extends IOException {
    public OperationCancelledException() {
        super("Cancelled");
    }
}
