// What a factory is handed: the creation context (context, two clocks) and the loader registry it builds its inner loaders from.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class FactoryDescriptor {
    public final Object context;
    public final Object firstClock;
    public final Object secondClock;
    // Registered loader factories: model class, data class, factory, in registration order.
    public final List<Object[]> entries = new ArrayList<>();

    public FactoryDescriptor(Object context, Object firstClock, Object secondClock) {
        this.context = context;
        this.firstClock = firstClock;
        this.secondClock = secondClock;
    }

    public void append(Class modelClass, Class dataClass, Adapter factory) {
        entries.add(new Object[] {modelClass, dataClass, factory});
    }

    /** A loader from the first factory registered for these classes; null when none is. */
    public FactoryNode build(Class modelClass, Class dataClass) {
        for (Object[] entry : entries) {
            if (((Class) entry[0]).isAssignableFrom(modelClass) && dataClass.isAssignableFrom((Class) entry[1])) {
                return ((Adapter) entry[2]).adapt(this);
            }
        }
        return null;
    }
}
