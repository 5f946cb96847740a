/*
 * A ResultSource that also builds a result from a flag and a ContinuationHandle.
 */
package unnamed;

public interface ResultProvider extends ResultSource {
    Object createResult(boolean flag, ContinuationHandle continuation);
}
