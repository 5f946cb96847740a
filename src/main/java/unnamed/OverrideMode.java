/*
 * Single-constant enum whose only value is OVERRIDE_READ_ONLY.
 */
package unnamed;

public enum OverrideMode {
    OVERRIDE_READ_ONLY;

    private OverrideMode() {
    }
}
