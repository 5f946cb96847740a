/*
 * A ResultSource that also builds a result from a flag and a ContinuationHandle.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface ResultProvider extends ResultSource {
    Object createResult(boolean flag, Continuation continuation);
}
