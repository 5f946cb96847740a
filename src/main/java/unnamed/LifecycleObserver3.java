/* Observer told of every lifecycle event; joins AndroidX's LifecycleEventObserver so a Lifecycle can drive it. */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

public interface LifecycleObserver3 extends LifecycleEventObserver {
    void onStateChanged(LifecycleOwner owner, Event event);

    @Override
    default void onStateChanged(androidx.lifecycle.LifecycleOwner source, Lifecycle.Event event) {
        onStateChanged(source instanceof LifecycleOwner ? (LifecycleOwner) source : null, Event.of(event));
    }
}
