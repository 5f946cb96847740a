/*
 * A CancellationException that also carries the CancellationSource behind it. The field is
 * transient, so a serialized copy comes back with a null reason.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class TraceCancellationException extends CancellationException {
    public final transient CancellationSource reason;

    public TraceCancellationException(String message, CancellationSource reason) {
        super(message);
        this.reason = reason;
    }
}
