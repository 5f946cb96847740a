// The app's LifecycleRegistry under the name its viewers cast an activity's lifecycle to.
package unnamed;

import androidx.lifecycle.LifecycleOwner;

public class LifecycleRegistryHolder extends LifecycleRegistry {
    public LifecycleRegistryHolder(LifecycleOwner owner) {
        super(owner);
    }
}
