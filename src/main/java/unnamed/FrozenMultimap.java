/*
 * Immutable multimap whose Java serialization writes its contents through MultimapSerialization
 * and builds a fresh instance on read. readObject reads a key count, then for each key a non-null
 * key, a positive value count and that many non-null values. It builds the map and keeps the
 * result in the transient inverse field, and readResolve then returns that rebuilt object in place
 * of the raw deserialized one. get returns the stored collection for a key, or an empty one.
 */
package unnamed;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Objects;

public class FrozenMultimap extends BaseFrozenMultimap {
    
    private static final long serialVersionUID = 0L;
    
    public transient FrozenMultimap inverse;
    
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        // A negative key count rejects the stream; a count of zero gives an empty map.
        int i = stream.readInt();
        if (i < 0) {
            throw new InvalidObjectException(CodeUtils.concatIntString(i, "Invalid key count "));
        }
        BillingCallback builder = ColumnType.newBuilder();
        int j = 0;
        for (int k = 0; k < i;) {
            Object obj = stream.readObject();
            Objects.requireNonNull(obj);
            int l = stream.readInt();
            // Each key must have at least one value, so a key with an empty value list never comes
            // out of reading.
            if (l <= 0) {
                throw new InvalidObjectException(CodeUtils.concatIntString(l, "Invalid value count "));
            }
            ValueListBuilder utileniumHashMap = ImmutableCollectionBase.listBuilder();
            for (int i1 = 0; i1 < l; i1++) {
                Object obj1 = stream.readObject();
                Objects.requireNonNull(obj1);
                utileniumHashMap.add(obj1);
            }
            builder.put(obj, utileniumHashMap.build());
            // Running total of all values, passed to the constructor as the size; for example, two
            // keys with 3 and 2 values give 5.
            j += l;
            k++;
        }
        FrozenMap immutableMap;
        try {
            // An IllegalArgumentException from the builder is rethrown as InvalidObjectException,
            // keeping the original as its cause.
            immutableMap = builder.build(true);
        } catch (IllegalArgumentException e) {
            throw (InvalidObjectException) (new InvalidObjectException(e.getMessage())).initCause(e);
        }
        inverse = new FrozenMultimap(immutableMap, j);
    }
    
    // Replaces the deserialized instance with the one rebuilt in readObject.
    private Object readResolve() {
        FrozenMultimap multimap = inverse;
        Objects.requireNonNull(multimap);
        return multimap;
    }
    
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
        MultimapSerialization.writeMultimap(this, stream);
    }
    
    @Override
    public final Collection get(Object obj) {
        // A missing key yields the empty ImmutableArray, never null.
        ImmutableCollectionBase immutablecollection = (ImmutableCollectionBase) map.get(obj);
        if (immutablecollection == null) {
            ListIteratorBase iterator = ImmutableCollectionBase.EMPTY_ITERATOR;
            immutablecollection = ImmutableArray.EMPTY;
        }
        return immutablecollection;
    }
    
    public FrozenMultimap(FrozenMap immutablemap, int i) {
        super(immutablemap, i);
    }
    
}
