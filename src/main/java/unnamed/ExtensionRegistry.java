/*
 * Supplies a process-wide default registry, created lazily on the first request. The default is
 * whatever a static getEmptyRegistry method on LiteReflection.registryClass returns, reached by
 * reflection. The local empty registry is used instead when that class is absent, the call fails,
 * or it returns null.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class ExtensionRegistry {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile ExtensionRegistry defaultInstance;
    public static final ExtensionRegistry emptyRegistry;
    static {
        ExtensionRegistry extensionRegistry = new ExtensionRegistry();
        emptyRegistry = extensionRegistry;
    }
    public static ExtensionRegistry getInstance() {
        Class cls = ReflectionHolder.holderClass;
        ExtensionRegistry extensionRegistry = defaultInstance;
        if (extensionRegistry == null) {
            synchronized (ExtensionRegistry.class) {
                // Read again under the lock, so that two threads racing past the first check
                // create the default only once.
                extensionRegistry = defaultInstance;
                if (extensionRegistry == null) {
                    ExtensionRegistry extensionRegistryInvoke = null;
                    Class liteClass = LiteReflection.registryClass;
                    if (liteClass != null) {
                        try {
                            extensionRegistryInvoke = (ExtensionRegistry) liteClass.getDeclaredMethod("getEmptyRegistry", new Class[0]).invoke(null, new Object[0]);
                        } catch (Exception unused) {
                        }
                    }
                    if (extensionRegistryInvoke == null) {
                        extensionRegistryInvoke = emptyRegistry;
                    }
                    defaultInstance = extensionRegistryInvoke;
                    extensionRegistry = extensionRegistryInvoke;
                }
            }
        }
        return extensionRegistry;
    }

}
