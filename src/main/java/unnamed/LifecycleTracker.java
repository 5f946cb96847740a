// The app's LifecycleRegistry under the name the editors cast an activity's lifecycle to.
package unnamed;

import androidx.lifecycle.LifecycleOwner;

public class LifecycleTracker extends LifecycleRegistryHolder {
    public LifecycleTracker(LifecycleOwner owner) {
        super(owner);
    }
}
