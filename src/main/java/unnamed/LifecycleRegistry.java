// AndroidX's LifecycleRegistry that also keeps its current state in public fields, which the app's callers read.
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public class LifecycleRegistry extends androidx.lifecycle.LifecycleRegistry {
    // Both hold the same current state; callers read it under these names.
    public LifecycleState state = LifecycleState.INITIALIZED;
    public LifecycleState currentState = LifecycleState.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        super(owner);
    }

    @Override
    public void handleLifecycleEvent(Lifecycle.Event event) {
        super.handleLifecycleEvent(event);
        sync();
    }

    @Override
    public void setCurrentState(Lifecycle.State state) {
        super.setCurrentState(state);
        sync();
    }

    private void sync() {
        LifecycleState now = LifecycleState.of(getCurrentState());
        state = now;
        currentState = now;
    }
}
