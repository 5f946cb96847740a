/* Cancel check of a pivot table discovery: cancelled once a newer task has replaced its generation. */
package unnamed;

import net.telrario.office.fc.xls.Reader.PivotTableDetails;
import net.telrario.office.system.LatestTaskExecutor;

public final class PivotDiscoveryCallback implements PivotTableDetails.CancelSignal {
    public final LatestTaskExecutor executor;
    public final long token;
    public final byte kind;

    public PivotDiscoveryCallback(LatestTaskExecutor executor, long token, byte kind) {
        this.executor = executor;
        this.token = token;
        this.kind = kind;
    }

    @Override
    public final boolean isCancelled() {
        return Thread.currentThread().isInterrupted() || !executor.isCurrent(token);
    }
}
