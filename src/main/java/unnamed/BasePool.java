// The app's copy of AndroidX's simple object pool: keeps up to a fixed number of released objects.
package unnamed;

import androidx.core.util.Pools;

public class BasePool extends Pools.SimplePool {
    public BasePool(int maxPoolSize) {
        super(maxPoolSize);
    }
}
