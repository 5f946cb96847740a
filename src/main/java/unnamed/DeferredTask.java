package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * One runnable for two jobs, chosen by kind. Kind 0 finishes an upload task. Any other kind logs
 * counts for a batch fetch.
 */
public final class DeferredTask implements Runnable {
    public final Object target;
    public final byte kind;
    public final long timestamp;
    public final Object payload;

    /** Kind and values as given; the kinds' own constructors are kept out of the build in DeferredTaskDeadKinds. */
    public DeferredTask(Object target, long timestamp, Object payload, byte kind) {
        this.kind = kind;
        this.target = target;
        this.timestamp = timestamp;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
        }
    }
}
