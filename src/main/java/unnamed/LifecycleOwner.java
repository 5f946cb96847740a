// The app's name for an AndroidX LifecycleOwner (its activities are one).
package unnamed;

public interface LifecycleOwner extends androidx.lifecycle.LifecycleOwner {
}
