/*
 * Presents a backing entry set's flat key/value array as a read-only indexed list of entries.
 * Entry n is built on demand from slots 2n and 2n+1.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Objects;

public final class ImmutableEntryList extends ImmutableCollectionBase
{
    public final ImmutableMapEntrySet backing;

    public ImmutableEntryList(ImmutableMapEntrySet backing)
    {
        this.backing=backing;
    }

    @Override
    public final boolean isPartialView()
    {
        return true;
    }

    @Override
    public final Object get(int pos)
    {
        ImmutableMapEntrySet b=backing;
        // The bound is the backing size in entries, not the array length.
        Indexes.checkElementIndex(pos,b.size);
        // For example, pos 3 reads the key from slot 6 and the value from slot 7.
        final int i=pos<<1;
        Object[]array=b.entries;
        Object key=array[i];
        // A null key or value throws NullPointerException instead of producing an entry.
        Objects.requireNonNull(key);
        Object value=array[i+1];
        Objects.requireNonNull(value);
        return new AbstractMap.SimpleImmutableEntry<>(key,value);
    }

    @Override
    public final int size()
    {
        return backing.size;
    }

    @Override
    public Object writeReplace()
    {
        return super.writeReplace();
    }
}
