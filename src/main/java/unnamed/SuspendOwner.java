/* A suspend function's body that its continuation re-enters on resume (the continuation's label says where). */
package unnamed;

import kotlin.coroutines.Continuation;

public interface SuspendOwner {
    Object run(Object value, Continuation continuation);
}
