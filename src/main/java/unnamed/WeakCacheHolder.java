package unnamed;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Entries disappear once their keys are otherwise unreachable. Iteration must hold the map's lock.
 */
public abstract class WeakCacheHolder {

    /** Synchronized map whose keys are held weakly. */
    public static final Map cache = Collections.synchronizedMap(new WeakHashMap<>());
}
