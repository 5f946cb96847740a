/*
 * Holds one AtomicBoolean, false by default or set from the constructor argument.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AtomicFlag {
    public final AtomicBoolean flag;

    public AtomicFlag() {
        flag = new AtomicBoolean(false);
    }

    public AtomicFlag(boolean z) {
        this.flag = new AtomicBoolean(z);
    }
}
