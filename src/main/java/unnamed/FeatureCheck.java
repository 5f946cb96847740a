/*
 * Base checks that both answer false unless a subclass overrides them.
 */
package unnamed;

public abstract class FeatureCheck {
    public boolean supportsSizes(int[] supportedSizes) {
        return false;
    }

    public boolean canHandle() {
        return false;
    }
}
