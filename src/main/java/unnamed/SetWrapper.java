/*
 * Exposes a wrapped collection as a Set and adds no members of its own.
 */
package unnamed;

import java.util.Collection;
import java.util.Set;

public final class SetWrapper extends dramerex.CollectionView implements Set {
    public SetWrapper(Collection coll) {
        super(coll);
    }
}
