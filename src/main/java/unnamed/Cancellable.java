package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import net.telrario.officereader.global.ContentPathFinder;

/**
 * A background load a screen started: its work polls the token, keeps its result, and hands
 * onComplete to the main thread. Bound to a screen, it is cancelled when the screen is destroyed.
 */
public class Cancellable {
    public final ContentPathFinder.CopyCancellation token = new ContentPathFinder.CopyCancellation();
    public Object result;
    public Runnable onComplete;

    public void cancel() {
        token.cancel();
    }

    public void bindTo(LifecycleOwner owner) {
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                cancel();
            }
        });
    }

    public void attachTo(LifecycleOwner owner) {
        bindTo(owner);
    }
}
