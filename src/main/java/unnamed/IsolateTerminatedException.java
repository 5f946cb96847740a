/* Pending work was cancelled because the isolated process it ran in has ended. */
package unnamed;

import java.util.concurrent.CancellationException;

public final class IsolateTerminatedException extends CancellationException {
    public final byte kind;

    public IsolateTerminatedException(String message, byte kind) {
        super(message);
        this.kind = kind;
    }
}
