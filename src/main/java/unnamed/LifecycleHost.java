// The app's name for an AndroidX LifecycleOwner, as dialogs and destroy observers see their host.
package unnamed;

public interface LifecycleHost extends LifecycleOwner {
}
