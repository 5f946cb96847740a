/* The process lifecycle's counters: started and resumed activities, whether pause/stop were sent, and its registry. */
package unnamed;

import androidx.lifecycle.LifecycleRegistry;

public final class ProcessLifecycleCounters {
    public int a;
    public int b;
    public boolean c = true;
    public boolean d = true;
    public LifecycleRegistry f;
}
