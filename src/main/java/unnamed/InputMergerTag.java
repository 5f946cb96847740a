/*
 * Holds WorkManager's logger tag for "InputMerger", built once by Logger.tagWithPrefix.
 */
package unnamed;

public abstract class InputMergerTag {
    public static final String TAG = androidx.work.Logger.tagWithPrefix("InputMerger");
}
