/* Marker of lifecycle observers; the app's name for AndroidX's LifecycleObserver. */
package unnamed;

public interface LifecycleObserver extends androidx.lifecycle.LifecycleObserver {
}
