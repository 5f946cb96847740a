/* The runtime a MetricsComponent serves: its flags and its metrics log. */
package unnamed;

public final class AppRuntime {
    public final RuntimeConfig config = new RuntimeConfig();
    public final MetricsLog metrics = new MetricsLog();

    public MetricsLog metrics() {
        return metrics;
    }
}
