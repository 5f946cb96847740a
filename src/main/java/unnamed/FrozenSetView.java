/*
 * Makes a SetViewBase usable as a Set value by delegating equals and hashCode to SetSupport,
 * keeping the two consistent.
 */
package unnamed;

import java.util.Set;

public final class FrozenSetView extends SetViewBase implements Set {
    public FrozenSetView(byte b, Object obj) {
        super(b, obj);
    }

    @Override
    public final boolean equals(Object object) {
        return SetSupport.setEquals(this, object);
    }

    @Override
    public final int hashCode() {
        return SetSupport.setHashCode(this);
    }
}
