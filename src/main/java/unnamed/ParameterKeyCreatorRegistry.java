/*
 * Holds one shared, thread-safe map from class to ParameterKeyCreator in which the first
 * registration per class wins.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class ParameterKeyCreatorRegistry {
    public static final ParameterKeyCreatorRegistry INSTANCE = new ParameterKeyCreatorRegistry();

    public final ConcurrentHashMap<Class<?>, ParameterKeyCreator> creators = new ConcurrentHashMap<>();

    public final void register(ParameterKeyCreator keyCreator, Class<?> cls) {
        // putIfAbsent makes check and insert atomic; registering an equal creator again is silent,
        // while a different one is reported and the existing creator stays.
        ParameterKeyCreator parameterKeyCreatorPutIfAbsent = creators.putIfAbsent(cls, keyCreator);
        if (parameterKeyCreatorPutIfAbsent != null && !parameterKeyCreatorPutIfAbsent.equals(keyCreator)) {
            ErrorLog.report("Different key creator for " + "parameters" + " class already inserted");
        }
    }
}
