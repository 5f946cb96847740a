// Base of small holders: a kind byte with the object it applies to, or a wrapped map.
package unnamed;

import java.util.Map;

public class AnimationHost {
    public final byte kind;
    public final Object target;
    public final Map delegate;

    public AnimationHost(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.delegate = null;
    }

    public AnimationHost(Map delegate) {
        this.kind = 0;
        this.target = null;
        this.delegate = delegate;
    }
}
