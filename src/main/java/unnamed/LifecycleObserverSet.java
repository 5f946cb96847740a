/*
 * Fans lifecycle transitions out to a set of StateListeners and replays the current state to each
 * newly added listener, so a late listener still gets one matching callback. It registers itself
 * with the lifecycle on construction and unregisters after delivering destroy.
 */
package unnamed;

import java.util.HashSet;
import java.util.Iterator;

public final class LifecycleObserverSet implements LifecycleWatcher, ListenerRegistry {

    public final HashSet<StateListener> observers = new HashSet<>();
    public final ObservableLifecycle lifecycle;

    @Override
    public final void addListener(final StateListener observer) {
        this.observers.add(observer);
        // The cast requires the lifecycle to be a StatefulLifecycle; states at or after STARTED in
        // enum order count as started, and earlier ones as stopped.
        LifecycleState currentState = ((StatefulLifecycle) lifecycle).state;
        if (currentState == LifecycleState.DESTROYED) {
            observer.onDestroy();
        } else if (currentState.compareTo(LifecycleState.STARTED) >= 0) {
            observer.onStarted();
        } else {
            observer.onStop();
        }
    }

    @Override
    public final void removeListener(final StateListener observer) {
        observers.remove(observer);
    }

    @OnLifecycle(LifecycleEvent.ON_START)
    public void onStart(final LifecycleHost owner) {
        // Iterates the list from CollectionUtils.copyToList rather than the set, so listeners can
        // add or remove themselves during the callback.
        Iterator iterator = CollectionUtils.copyToList(observers).iterator();
        while (iterator.hasNext()) {
            Object listener = iterator.next();
            ((StateListener) listener).onStarted();
        }

    }

    @OnLifecycle(LifecycleEvent.ON_STOP)
    public void onStop(final LifecycleHost owner) {
        Iterator iterator = CollectionUtils.copyToList(observers).iterator();
        while (iterator.hasNext()) {
            Object listener = iterator.next();
            ((StateListener) listener).onStop();
        }

    }

    @OnLifecycle(LifecycleEvent.ON_DESTROY)
    public void onDestroy(final LifecycleHost owner) {
        Iterator iterator = CollectionUtils.copyToList(observers).iterator();
        while (iterator.hasNext()) {
            Object listener = iterator.next();
            ((StateListener) listener).onDestroy();
        }

        // Listeners stay in the set after destroy; only this observer is detached from the owner's
        // lifecycle.
        owner.getLifecycle().removeObserver(this);
    }

    public LifecycleObserverSet(final ObservableLifecycle lifecycle) {
        super();
        this.lifecycle = lifecycle;
        lifecycle.addObserver(this);
    }
}
