/* The process lifecycle's counters: started and resumed activities, whether pause/stop were sent, and its registry. */
package unnamed;

import androidx.lifecycle.LifecycleRegistry;

public final class ProcessLifecycleCounters {
    public int startedCount;
    public int resumedCount;
    public boolean pauseSent = true;
    public boolean stopSent = true;
    public LifecycleRegistry registry;
}
