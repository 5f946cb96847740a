/*
 * Multimap that keeps each key's values in a TreeSet ordered by valueComparator. The backing map's
 * capabilities decide whether the map and key-set views are navigable, sorted or plain. Both
 * comparators are transient, so custom serialization writes them after the default fields,
 * followed by the entries. readObject reads everything back in the same order and rebuilds the
 * backing map as a TreeMap ordered by keyComparator.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public final class TreeSetMultimap extends MapBackedMultimap {

    private static final long serialVersionUID = 0L;
    public transient Comparator keyComparator;
    public transient Comparator valueComparator;

    public TreeSetMultimap(AbstractMap abstractMap) {
        super(abstractMap);
    }

    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        objectInputStream.defaultReadObject();
        Comparator comparator = (Comparator) objectInputStream.readObject();
        // getClass serves as a null check, so a stream with a null comparator fails here with
        // NullPointerException.
        comparator.getClass();
        this.keyComparator = comparator;
        Comparator readValueComparator = (Comparator) objectInputStream.readObject();
        readValueComparator.getClass();
        this.valueComparator = readValueComparator;
        // The map has to be replaced before the entries are read, because readEntries puts them
        // into the current backing map.
        TreeMap treeMap = new TreeMap(this.keyComparator);
        setMap(treeMap);
        // The int read next is passed to readEntries along with the stream, so it must be read
        // after both comparators to stay in step with writeObject.
        MultimapSerialization.readEntries(this, objectInputStream, objectInputStream.readInt());
    }

    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        objectOutputStream.defaultWriteObject();
        objectOutputStream.writeObject(this.keyComparator);
        objectOutputStream.writeObject(this.valueComparator);
        MultimapSerialization.writeEntries(this, objectOutputStream);
    }

    @Override
    public final Map asMap() {
        // The cast assumes a navigable backing map, as readObject installs. For any other backing
        // map createAsMap builds a non-navigable view and this cast throws ClassCastException.
        return (NavigableMap) ((SortedMap) super.asMap());
    }

    @Override
    public final Map createAsMap() {
        AbstractMap abstractMap = this.backingMap;
        // The most capable view that fits is chosen, checking NavigableMap before SortedMap
        // because every NavigableMap is also a SortedMap.
        if (abstractMap instanceof NavigableMap) {
            return new NavigableAsMapView(this, (NavigableMap) this.backingMap);
        } else if (abstractMap instanceof SortedMap) {
            return new SortedAsMapView(this, (SortedMap) this.backingMap);
        } else {
            return new AsMapView(this, this.backingMap);
        }
    }

    @Override
    public final Set createKeySet() {
        AbstractMap abstractMap = this.backingMap;
        if (abstractMap instanceof NavigableMap) {
            return new NavigableKeySetView(this, (NavigableMap) this.backingMap);
        } else if (abstractMap instanceof SortedMap) {
            return new SortedKeySetView(this, (SortedMap) this.backingMap);
        } else {
            return new KeySetView(this, this.backingMap);
        }
    }

    @Override
    public final Set keySet() {
        // Like asMap, the cast depends on createKeySet having built the navigable view.
        return (NavigableSet) ((SortedSet) super.keySet());
    }

    @Override
    public final Collection createEmptyCollection() {
        // A null valueComparator makes the TreeSet use the values' natural ordering.
        return new TreeSet(this.valueComparator);
    }

    @Override
    public final Collection get(Object key) {
        return (NavigableSet) getSortedSet(key);
    }

    @Override
    public final Collection createCollectionFor(Object key) {
        // A null key is passed to the comparator so that it can reject it.
        if (key == null) {
            this.keyComparator.compare(key, key);
        }
        return createEmptyCollection();
    }

    @Override
    public final Set getValueSet(Object key) {
        return (NavigableSet) getSortedSet(key);
    }
}
