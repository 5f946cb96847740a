/*
 * An AnimationHost over the given Map that adds no behavior of its own.
 */
package unnamed;

import java.util.Map;

public final class MapViewWrapper extends AnimationHost {

    public MapViewWrapper(Map delegate) {
        super(delegate);
    }
}
