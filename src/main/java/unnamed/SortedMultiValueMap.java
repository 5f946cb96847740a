/*
 * Multi-value map whose per-key collections are sorted sets. wrapCollection returns a
 * NavigableValueView when the stored set is navigable and a SortedValueView otherwise, so a
 * collection that is neither fails the SortedSet cast. getSortedSet narrows the base lookup to
 * SortedSet.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.NavigableSet;
import java.util.SortedSet;

public abstract class SortedMultiValueMap extends MultiValueMapBase {
    private static final long serialVersionUID = 430848587173315748L;

    @Override // unnamed.MultiValueMapBase
    public final Collection wrapCollection(Collection collection, Object key) {
        if (collection instanceof NavigableSet) {
            return new NavigableValueView(this, key, (NavigableSet) collection, null);
        }
        return new SortedValueView(this, key, (SortedSet) collection, null);
    }

    public final SortedSet getSortedSet(Object key) {
        return (SortedSet) super.getCollection(key);
    }

    public SortedMultiValueMap(AbstractMap map) {
        super(map);
    }
}
