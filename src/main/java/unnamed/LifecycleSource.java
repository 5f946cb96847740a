// The app's name for an AndroidX LifecycleOwner, as lifecycle callbacks see the owner of an event.
package unnamed;

public interface LifecycleSource extends LifecycleOwner {
}
