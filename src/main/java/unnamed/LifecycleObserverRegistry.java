/*
 * Relays events from one lifecycle to a set of Observer callbacks. The constructor subscribes to
 * the lifecycle. Each annotated handler calls the matching method on every observer in a snapshot
 * of the set, and the destroy handler also unsubscribes. A newly added observer is told the
 * current state at once, so observers added late still catch up.
 */
package unnamed;

import java.util.HashSet;
import java.util.Iterator;

public final class LifecycleObserverRegistry implements MediaDrmCallbackHelper, LifecycleWatcher {
    public final ObservableLifecycle lifecycle;
    public final HashSet observers = new HashSet();

    public LifecycleObserverRegistry(ObservableLifecycle lifecycle) {
        this.lifecycle = lifecycle;
        // Subscribing in the constructor means events are received from construction onward.
        lifecycle.addObserver(this);
    }

    @Override // unnamed.MediaDrmCallbackHelper
    public final void addObserver(Observer observer) {
        this.observers.add(observer);
        // Casting to LifecycleStateTracker throws for any other lifecycle type. DESTROYED replays
        // destroy, STARTED or later replays start, and any earlier state replays stop.
        LifecycleState lifecycleState = ((LifecycleStateTracker) this.lifecycle).state;
        if (lifecycleState == LifecycleState.DESTROYED) {
            observer.onDestroy();
        } else if (lifecycleState.compareTo(LifecycleState.STARTED) >= 0) {
            observer.onStart();
        } else {
            observer.onStop();
        }
    }

    @Override // unnamed.MediaDrmCallbackHelper
    public final void removeObserver(Observer observer) {
        this.observers.remove(observer);
    }

    @OnLifecycle(Event.ON_DESTROY)
    public void onDestroy(LifecycleHolder owner) {
        Iterator it = SnapshotUtils.snapshot(this.observers).iterator();
        while (it.hasNext()) {
            ((Observer) it.next()).onDestroy();
        }
        // Leaving the owner's lifecycle after destroy stops any further events from reaching this
        // registry.
        owner.getLifecycle().removeObserver(this);
    }

    @OnLifecycle(Event.ON_START)
    public void onStart(LifecycleHolder owner) {
        Iterator it = SnapshotUtils.snapshot(this.observers).iterator();
        while (it.hasNext()) {
            ((Observer) it.next()).onStart();
        }
    }

    @OnLifecycle(Event.ON_STOP)
    public void onStop(LifecycleHolder owner) {
        Iterator it = SnapshotUtils.snapshot(this.observers).iterator();
        while (it.hasNext()) {
            ((Observer) it.next()).onStop();
        }
    }
}
