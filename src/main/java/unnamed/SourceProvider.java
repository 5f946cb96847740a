/* A coroutine scope (kotlinx CoroutineScope) whose context is given as a SourceType. */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

public interface SourceProvider extends CoroutineScope {
    SourceType getSource();

    @Override
    default CoroutineContext getCoroutineContext() {
        return getSource();
    }
}
