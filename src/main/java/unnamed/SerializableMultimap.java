/*
 * Serializes a multimap by writing its keys and then every key-value entry, and rebuilds it on
 * read by creating an empty value collection per key and filling those collections entry by entry.
 * The mode byte and wrapperFactory are transient, so readObject must restore them before any
 * collection is created, since createCollection reads mode.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class SerializableMultimap extends MapBackedMultimap {
    private static final long serialVersionUID = 1;
    public transient byte mode;
    public transient EntryNode wrapperFactory;

    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        objectInputStream.defaultReadObject();
        // Set before any keys are read: createCollection below passes mode into each
        // KeyedValueSet, and otherwise it would still be the default 0.
        this.wrapperFactory = new EntryNode((byte) 0, false);
        this.mode = (byte) 2;
        int keyCount = objectInputStream.readInt();
        KeyMap map = new OrderedKeyMap(12);
        for (int i = 0; i < keyCount; i++) {
            Object key = objectInputStream.readObject();
            // Every key gets an empty collection first, so the entry loop only appends.
            map.put(key, createCollection(key));
        }
        int entryCount = objectInputStream.readInt();
        for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
            Object entryKey = objectInputStream.readObject();
            Object value = objectInputStream.readObject();
            Object values = map.get(entryKey);
            // An entry whose key was absent from the key section makes map.get return null, so
            // this throws NullPointerException and deserialization stops.
            Objects.requireNonNull(values);
            ((Collection) values).add(value);
        }
        setMap(map);
    }

    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        objectOutputStream.defaultWriteObject();
        // Stream layout that readObject depends on: key count, the keys, totalSize, then a key and
        // value for each entry; totalSize must equal the number of entries written.
        objectOutputStream.writeInt(super.keySet().size());
        for (Object obj : super.keySet()) {
            objectOutputStream.writeObject(obj);
        }
        objectOutputStream.writeInt(totalSize);
        for (Map.Entry entry : (Set<Map.Entry>) super.entrySet()) {
            objectOutputStream.writeObject(entry.getKey());
            objectOutputStream.writeObject(entry.getValue());
        }
    }

    @Override
    public final Collection values() {
        return super.values();
    }

    @Override
    public final Collection createValues() {
        return new ValueSet(this.mode);
    }

    @Override
    public final Collection createCollection(Object key) {
        return new KeyedValueSet(this, key, this.mode);
    }

    @Override
    public final Iterator entryIterator() {
        return new EntryIterator(this);
    }

    @Override
    public final Set entrySet() {
        return super.entrySet();
    }

    public SerializableMultimap(AbstractMap map) {
        super(map);
    }
}
