// A coroutine scope tied to a lifecycle: main-thread work under a supervisor job, cancelled once the lifecycle is destroyed.
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.SupervisorKt;

public final class LifecycleScope implements CoroutineScope, LifecycleEventObserver {
    public final Lifecycle lifecycle;
    private final CoroutineContext coroutineContext;

    public LifecycleScope(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        // A supervisor job keeps one failed child coroutine from cancelling the others. Work runs
        // on the immediate main dispatcher, which runs it at once when already on the main thread.
        this.coroutineContext = SupervisorKt.SupervisorJob((kotlinx.coroutines.Job) null)
                .plus(Dispatchers.getMain().getImmediate());
        // A lifecycle that is already destroyed sends no further events, so the scope is cancelled
        // at once instead of observing it.
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            JobKt.cancel(coroutineContext, (java.util.concurrent.CancellationException) null);
        } else {
            lifecycle.addObserver(this);
        }
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return coroutineContext;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // DESTROYED is the lowest state, so only it passes this check; the observer is removed
        // before the job is cancelled.
        if (lifecycle.getCurrentState().compareTo(Lifecycle.State.DESTROYED) <= 0) {
            lifecycle.removeObserver(this);
            JobKt.cancel(coroutineContext, (java.util.concurrent.CancellationException) null);
        }
    }
}
