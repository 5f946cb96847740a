/*
 * Exposes a navigable map whose values are collections as a NavigableMap view, delegating every
 * navigation call to the backing map. Range and descending views are new instances that share the
 * owner and wrap the backing map's own views, so they read and write the same backing entries.
 * Entry lookups wrap non-null results with wrapEntry, while key lookups return keys as they are.
 * The poll methods remove the chosen entry through an iterator and return a detached, read-only
 * copy of its values.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;

@SuppressWarnings(value={"unchecked", "rawtypes"})
public final class SortedMultimapView
    extends SortedMapWrapper
    implements NavigableMap
{
    public final MapOwner owner2;

    public SortedMultimapView(MapOwner owner2, NavigableMap backingMap)
    {
        super(owner2, backingMap);
        this.owner2 = owner2;
    }

    @Override
    public NavigableMap getBackingMap()
    {
        // The double cast treats the superclass field as the NavigableMap that was passed to the
        // constructor.
        return (NavigableMap) (SortedMap) backingMap;
    }

    // ===== NavigableSet-aware key set overrides =====
    @Override
    public Set newKeySet()
    {
        // Both key-set factories build the same navigable view type over the current backing map.
        return new NavigableKeySetView(owner2, getBackingMap());
    }

    @Override
    public SortedSet createKeySet()
    {
        return new NavigableKeySetView(owner2, getBackingMap());
    }

    @Override
    public SortedSet getCachedKeySet()
    {
        return (NavigableSet) super.getCachedKeySet();
    }

    @Override
    public Set keySet()
    {
        return (NavigableSet) super.getCachedKeySet();
    }

    // ===== NavigableMap delegations =====
    @Override
    public NavigableSet navigableKeySet()
    {
        return (NavigableSet) super.getCachedKeySet();
    }

    @Override
    public NavigableSet descendingKeySet()
    {
        // Builds a descending view first and takes its key set, so the keys come out in reverse
        // order.
        return (NavigableSet) ((SortedMultimapView) descendingMap()).getCachedKeySet();
    }

    @Override
    public NavigableMap descendingMap()
    {
        return new SortedMultimapView(owner2, getBackingMap().descendingMap());
    }

    @Override
    public NavigableMap subMap(Object fromKey, boolean fromInclusive, Object toKey, boolean toInclusive)
    {
        return new SortedMultimapView(owner2, getBackingMap().subMap(fromKey, fromInclusive, toKey, toInclusive));
    }

    @Override
    public NavigableMap headMap(Object toKey, boolean inclusive)
    {
        return new SortedMultimapView(owner2, getBackingMap().headMap(toKey, inclusive));
    }

    @Override
    public NavigableMap tailMap(Object fromKey, boolean inclusive)
    {
        return new SortedMultimapView(owner2, getBackingMap().tailMap(fromKey, inclusive));
    }

    @Override
    public Map.Entry lowerEntry(Object key)
    {
        Map.Entry entry = getBackingMap().lowerEntry(key);
        // A found entry is passed through wrapEntry; a missing entry stays null and is not
        // wrapped.
        return entry == null ? null : wrapEntry(entry);
    }

    @Override
    public Object lowerKey(Object key)
    {
        return getBackingMap().lowerKey(key);
    }

    @Override
    public Map.Entry floorEntry(Object key)
    {
        Map.Entry entry = getBackingMap().floorEntry(key);
        return entry == null ? null : wrapEntry(entry);
    }

    @Override
    public Object floorKey(Object key)
    {
        return getBackingMap().floorKey(key);
    }

    @Override
    public Map.Entry ceilingEntry(Object key)
    {
        Map.Entry entry = getBackingMap().ceilingEntry(key);
        return entry == null ? null : wrapEntry(entry);
    }

    @Override
    public Object ceilingKey(Object key)
    {
        return getBackingMap().ceilingKey(key);
    }

    @Override
    public Map.Entry higherEntry(Object key)
    {
        Map.Entry entry = getBackingMap().higherEntry(key);
        return entry == null ? null : wrapEntry(entry);
    }

    @Override
    public Object higherKey(Object key)
    {
        return getBackingMap().higherKey(key);
    }

    @Override
    public Map.Entry firstEntry()
    {
        Map.Entry entry = getBackingMap().firstEntry();
        return entry == null ? null : wrapEntry(entry);
    }

    @Override
    public Map.Entry lastEntry()
    {
        Map.Entry entry = getBackingMap().lastEntry();
        return entry == null ? null : wrapEntry(entry);
    }

    @Override
    public SortedMap subMap(Object fromKey, Object toKey)
    {
        // The sorted-map forms follow the SortedMap contract, with the lower bound inclusive and
        // the upper bound exclusive; for example, subMap(2, 5) covers keys 2, 3 and 4.
        return subMap(fromKey, true, toKey, false);
    }

    @Override
    public SortedMap headMap(Object toKey)
    {
        // headMap excludes toKey, while tailMap includes fromKey.
        return headMap(toKey, false);
    }

    @Override
    public SortedMap tailMap(Object fromKey)
    {
        return tailMap(fromKey, true);
    }

    @Override
    public Map.Entry pollFirstEntry()
    {
        Iterator iterator = entrySet().iterator();
        return takeFirstEntry(iterator);
    }

    @Override
    public Map.Entry pollLastEntry()
    {
        // Iterating the descending view puts the last key first, so the same helper removes the
        // last entry.
        Iterator iterator = descendingMap().entrySet().iterator();
        return takeFirstEntry(iterator);
    }

    // Shared by pollFirstEntry/pollLastEntry: removes the iterator's next entry
    // and returns its key with an unmodifiable copy of its values.
    public AbstractMap.SimpleImmutableEntry takeFirstEntry(Iterator iterator)
    {
        // An empty map yields null, and nothing is removed.
        if (!iterator.hasNext()) {
            return null;
        }
        Map.Entry mapEntry = (Map.Entry) iterator.next();
        // The values are copied into a fresh collection before iterator.remove, so the returned
        // set stays intact after the entry leaves the map.
        Collection collection = owner2.createCollection();
        ((TreeSet) collection).addAll((Collection) mapEntry.getValue());
        iterator.remove();
        Object obj = mapEntry.getKey();
        // A NavigableSet copy gets a navigable read-only wrapper; any other copy is wrapped as a
        // plain unmodifiable SortedSet.
        SortedSet sortedSet = (collection instanceof NavigableSet) ?
            SetViews.unmodifiableNavigableSet((NavigableSet) collection) : Collections.unmodifiableSortedSet((SortedSet) collection);
        return new AbstractMap.SimpleImmutableEntry(obj, sortedSet);
    }
}
