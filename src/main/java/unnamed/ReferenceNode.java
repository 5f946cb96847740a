/*
 * A ReferenceBase that carries another ReferenceBase as its payload; getValue returns that stored
 * entry.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;

public final class ReferenceNode
        extends ReferenceBase {
    public final ReferenceBase value;

    public ReferenceNode(ReferenceQueue queue, Object referent, int hash, ReferenceBase value) {
        super(queue, referent, hash);
        this.value = value;
    }

    @Override
    public final HashEntry getValue() {
        return value;
    }
}
