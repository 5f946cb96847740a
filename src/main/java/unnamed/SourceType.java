/* A coroutine context as the app's scopes hand it out. */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface SourceType extends CoroutineContext {
}
