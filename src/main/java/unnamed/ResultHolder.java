/*
 * A mutable pair of a State and a visibility flag, with public fields and no logic.
 */
package unnamed;

public final class ResultHolder {
    public androidx.lifecycle.Lifecycle.State state;
    public boolean visible;
}
