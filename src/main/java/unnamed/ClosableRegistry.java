/*
 * Abstract Closeable base whose subclasses all share one static map.
 */
package unnamed;

import java.io.Closeable;
import java.util.HashMap;

public abstract class ClosableRegistry implements Closeable {
    public static final HashMap registry = new HashMap<>();
}
