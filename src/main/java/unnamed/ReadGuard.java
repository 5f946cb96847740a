/* Cancel check of an embedded-preview read: stops the read once its preview is no longer wanted. */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

public final class ReadGuard {
    public final CancelSignal2 signal;

    public ReadGuard(CancelSignal2 signal) {
        this.signal = signal;
    }

    /** The signal answers true while the preview is still wanted. */
    public final void checkCancelled() throws IOException {
        if (Thread.currentThread().isInterrupted() || !signal.getAsBoolean())
            throw new InterruptedIOException("Preview cancelled");
    }
}
