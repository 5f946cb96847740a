/* The insets of a window snapshot by type mask (status bars, navigation bars, IME, gestures …). */
package unnamed;

public abstract class InsetsSnapshotImpl {
    public abstract Insets2 getInsets(int typeMask);

    public abstract Insets2 getInsetsIgnoringVisibility(int typeMask);
}
