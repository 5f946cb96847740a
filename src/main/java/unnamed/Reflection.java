// Annotation bindings that classes register as they load: which annotation instance (a field tag) goes with which type.
package unnamed;

import java.lang.annotation.Annotation;
import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Reflection {
    public static final Map<Class, Annotation> bindings = new ConcurrentHashMap<>();

    private Reflection() {
    }

    public static Map.Entry<Class, Annotation> bind(Class type, Annotation annotation) {
        return new AbstractMap.SimpleImmutableEntry<>(type, annotation);
    }

    public static void register(Map.Entry<Class, Annotation> binding) {
        bindings.put(binding.getKey(), binding.getValue());
    }
}
