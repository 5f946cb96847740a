// ClientStateHolder's updateValue (a copy of a work-constraint tracker's value update), moved unchanged;
// nothing subclasses ClientStateHolder or calls it, kept out of the build.
package unnamed;

import java.util.List;

public abstract class ConstraintTrackerDeadMethods extends ClientStateHolder {
    public ConstraintTrackerDeadMethods(android.content.Context context, ClientConfig config) {
        super(context, config);
    }

    public final void updateValue(Object newValue) {
        synchronized (this.lock) {
            if (this.currentValue == null || !this.currentValue.equals(newValue)) {
                this.currentValue = newValue;
                List copy = CollectionUtils.toList(this.listeners);
                ((OrderedExecutor) this.config.taskExecutor).execute(new ErrorRunnable(copy, this, (byte) 16));
            }
        }
    }
}
