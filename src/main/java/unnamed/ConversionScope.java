/* The cancellation check a conversion runs between steps: throws once its job is no longer active. */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

public final class ConversionScope implements Runnable {
    public final Job job;
    public final byte kind;

    public ConversionScope(Job job, byte kind) {
        this.job = job;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!job.isActive()) {
            throw new CancellationException("Conversion cancelled");
        }
    }
}
