/* Names of measurement settings. */
package unnamed;

public final class Settings {
    public static final String ENABLE_METRICS = "enable_metrics";

    private Settings() {
    }
}
