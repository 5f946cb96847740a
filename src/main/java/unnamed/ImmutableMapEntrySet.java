/*
 * Entry-set view of an immutable map: entries and size are stored as given, while membership is
 * answered by looking the key up in the backing map. Iteration and array copying go through the
 * list view, and asList wraps this set in an EntryListView.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class ImmutableMapEntrySet extends ImmutableSetBase
{
    public final transient Object[] entries;
    public final transient ImmutableMapBase map;
    public final transient int size;
    
    public ImmutableMapEntrySet(final ImmutableMapBase map, final Object[] entries, final int size) {
        super();
        this.map = map;
        this.entries = entries;
        this.size = size;
    }
    
    @Override
    public final int copyIntoArray(final Object[] array) {
        return ImmutableMapEntrySet.this.listView().copyIntoArray(array);
    }
    
    /**
     * True only when the entry's value is non-null and equals the map's value for its key, so an
     * entry with a null value is never found. Objects that are not entries give false.
     */
    @Override
    public final boolean contains(final Object o) {
        if (o instanceof Map.Entry) {
            final Map.Entry entry = (Map.Entry)o;
            final Object key = entry.getKey();
            final Object value = entry.getValue();
            if (value != null && value.equals(this.map.get(key))) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public final boolean isPartialView() {
        return true;
    }
    
    @Override
    public final ReadOnlyListIterator listIteratorImpl() {
        return ImmutableMapEntrySet.this.listView().listIterator(0);
    }

    @Override
    public final Iterator iterator() {
        return this.listIteratorImpl();
    }
    
    @Override
    public final int size() {
        return this.size;
    }
    
    @Override
    public final ImmutableCollectionBase asList() {
        return new EntryListView(this);
    }

    @Override
    public Object writeReplace() {
        return super.writeReplace();
    }
}
