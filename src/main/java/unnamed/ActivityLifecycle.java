// The app's LifecycleRegistry under the name the viewers cast an activity's lifecycle to.
package unnamed;

public class ActivityLifecycle extends LifecycleTracker {
    public ActivityLifecycle(androidx.lifecycle.LifecycleOwner owner) {
        super(owner);
    }
}
