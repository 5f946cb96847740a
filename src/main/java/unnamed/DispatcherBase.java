// The app's coroutine dispatcher base: the library's CoroutineDispatcher; key is its context key.
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;

public abstract class DispatcherBase extends CoroutineDispatcher {
    public static final Object key = CoroutineDispatcher.Key;
}
