/* Lets an archive reader stop as soon as the preview it works for is cancelled. */
package unnamed;

import java.io.IOException;

public final class GuardCallback {
    public final byte kind;
    public final ReadGuard guard;

    public GuardCallback(byte kind, ReadGuard guard) {
        this.kind = kind;
        this.guard = guard;
    }

    /** Throws when the read has been cancelled. */
    public final void check() throws IOException {
        guard.checkCancelled();
    }
}
