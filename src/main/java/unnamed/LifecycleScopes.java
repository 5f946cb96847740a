// Hands out one LifecycleScope per lifecycle, kept in the lifecycle's own scope slot.
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.atomic.AtomicReference;

public final class LifecycleScopes {
    private LifecycleScopes() {
    }

    public static LifecycleScope getScope(LifecycleOwner owner) {
        Lifecycle lifecycle = owner.getLifecycle();
        AtomicReference<Object> slot = lifecycle.getInternalScopeRef();
        // A compare-and-set loop: a scope already in the slot is reused, otherwise a new one is
        // offered.
        while (true) {
            Object existing = slot.get();
            if (existing instanceof LifecycleScope) {
                return (LifecycleScope) existing;
            }
            LifecycleScope scope = new LifecycleScope(lifecycle);
            if (slot.compareAndSet(existing, scope)) {
                return scope;
            }
            // Another thread stored its value first, so this scope unhooks its observer and the
            // next pass reads the value that won, keeping one scope per lifecycle.
            lifecycle.removeObserver(scope);
        }
    }
}
