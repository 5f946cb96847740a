/* Keeps the metric records that were flushed. */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class MetricsLog {
    public final List<MetricRecord> records = new ArrayList<>();

    public synchronized void recordAll(List<MetricRecord> flushed) {
        records.addAll(flushed);
    }
}
