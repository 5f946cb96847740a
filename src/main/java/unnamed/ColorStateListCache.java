/* Shared cache of inflated color state lists, per resources/theme key and resource id. */
package unnamed;

import java.util.WeakHashMap;

public abstract class ColorStateListCache {
    public static final Object LOCK = new Object();
    public static final WeakHashMap CACHE = new WeakHashMap();
    public static final ThreadLocal TYPED_VALUE = new ThreadLocal();
    public static final ThreadLocal cache = TYPED_VALUE;
}
