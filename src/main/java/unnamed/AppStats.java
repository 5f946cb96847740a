// App statistics that QualitySignals carries under the key "app"; the first commit names none of its fields.
package unnamed;

public final class AppStats {
}
