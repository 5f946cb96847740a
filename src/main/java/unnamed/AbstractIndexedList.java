/*
 * Base list whose size comes from the subclass's count(); subclasses supply elements through
 * getItem(index), and must still implement get(int), which AbstractList leaves abstract.
 */
package unnamed;

import java.util.AbstractList;
import java.util.List;

public abstract class AbstractIndexedList extends AbstractList implements List, kotlin.jvm.internal.markers.KMappedMarker
{
    public AbstractIndexedList() {
    }
    
    public AbstractIndexedList(final int n) {
    }
    
    public abstract int count();
    
    public abstract Object getItem(final int index);
    
    @Override
    public final Object remove(final int n) {
        return this.getItem(n);
    }
    
    @Override
    public final int size() {
        return this.count();
    }
}
