/*
 * Shared default object of several helpers; for the image loader (kind 6) it is the lifecycle of
 * the application-wide request manager, which is always started and never stops.
 */
package unnamed;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;

public final class FactoryConfig implements Lifecycle {
    public static final FactoryConfig DEFAULT = new FactoryConfig((byte) 0);
    public final byte kind;

    public FactoryConfig(byte kind) {
        this.kind = kind;
    }

    @Override
    public void addListener(LifecycleListener listener) {
        listener.onStart();
    }

    @Override
    public void removeListener(LifecycleListener listener) {
        // The application lifecycle never ends, so there is nothing to stop.
    }
}
