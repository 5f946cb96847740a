/*
 * Lazily provides one process-wide registry. The first caller, holding the class lock, tries a
 * reflective getEmptyRegistry call on a loaded class and otherwise falls back to a shared empty
 * instance. Later calls return the cached volatile field without locking.
 */
package unnamed;

import java.util.Collections;

public final class ExtensionRegistry2 {
    public static volatile ExtensionRegistry2 globalInstance;
    public static final ExtensionRegistry2 EMPTY_REGISTRY;

    public static ExtensionRegistry2 getGlobalInstance() {
        Defaults defaults = Defaults.INSTANCE;
        ExtensionRegistry2 instance = globalInstance;
        // Double-checked locking. The unlocked read is the fast path, and the re-read inside the
        // lock stops two threads from publishing different instances.
        if (instance == null) {
            ExtensionRegistry2 result;
            synchronized (ExtensionRegistry2.class) {
                result = globalInstance;
                if (result == null) {
                    Class cls = LiteReflection.registryClass;
                    if (cls != null) {
                        try {
                            // Any exception from the lookup, the invocation or the cast is
                            // swallowed and leaves result null, so the empty registry is used
                            // instead.
                            result = (ExtensionRegistry2) cls.getDeclaredMethod("getEmptyRegistry", new Class[0]).invoke(null, new Object[0]);
                        } catch (Exception unused) {
                        }
                    }
                    if (result == null) {
                        result = EMPTY_REGISTRY;
                    }
                    globalInstance = result;
                }
            }
            return result;
        }
        return instance;
    }

    static {
        ExtensionRegistry2 extensionRegistry2 = new ExtensionRegistry2();
        Collections.emptyMap();
        EMPTY_REGISTRY = extensionRegistry2;
    }
}
