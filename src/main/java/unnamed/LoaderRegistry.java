/* The registry of model loader sources: builds the loader for a model class and a data class from the source registered for them. */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class LoaderRegistry {
    private final List<Object[]> entries = new ArrayList<>();

    public synchronized void append(Class modelClass, Class dataClass, LoaderFactorySource source) {
        entries.add(new Object[] {modelClass, dataClass, source});
    }

    // The first source whose classes accept the model and yield the data builds the loader.
    public synchronized LoaderFactory build(Class modelClass, Class dataClass) {
        for (Object[] entry : entries) {
            if (((Class) entry[0]).isAssignableFrom(modelClass) && dataClass.isAssignableFrom((Class) entry[1])) {
                return ((LoaderFactorySource) entry[2]).newStreamEncoder(this);
            }
        }
        throw new IllegalStateException("No loader for " + modelClass.getName() + " -> " + dataClass.getName());
    }

    public LoaderFactory factoryFor(Class modelClass, Class dataClass) {
        return build(modelClass, dataClass);
    }
}
