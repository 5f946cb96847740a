/*
 * Read-only, random-access list backed by an Enum array, whose lookups use an element's ordinal
 * instead of scanning. An element counts as present only when it sits at the index equal to its
 * ordinal, which holds when the array lists the constants in declaration order. Serialization goes
 * through EnumListProxy.
 */
package unnamed;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.RandomAccess;

public final class EnumList extends ReadOnlyList implements SizedCollection, RandomAccess, Serializable {
    public final Enum[] values;

    public EnumList(Enum[] values) {
        super(0);
        this.values = values;
    }

    private final void readObject(ObjectInputStream ois) throws InvalidObjectException {
        // Rejects direct deserialization; a stream must carry the proxy written by writeReplace.
        throw new InvalidObjectException("Deserialization is supported via proxy only");
    }

    private final Object writeReplace() {
        return new EnumListProxy(this.values);
    }

    @Override
    public final int size() {
        return this.values.length;
    }

    @Override
    public final boolean contains(Object element) {
        if (!(element instanceof Enum)) {
            return false;
        }
        // Example: with values [A, B, C] of one enum, B has ordinal 1 and values[1] is B, so the
        // result is true. A constant of another enum with ordinal 1 fails the identity check.
        Enum r2 = (Enum) element;
        int iOrdinal = r2.ordinal();
        Enum r1 = null;
        if (iOrdinal >= 0) {
            Enum[] enumArr = this.values;
            if (iOrdinal < enumArr.length) {
                r1 = enumArr[iOrdinal];
            }
        }
        return r1 == r2;
    }

    @Override
    public final Object get(int index) {
        Enum r1;
        Enum[] enumArr = this.values;
        int length = enumArr.length;
        if (index < 0 || index >= length) {
            // An out-of-range index, such as 3 on a size-3 list, is reported through
            // reportIndexError; if that call returns, the result is null.
            ErrorLog.reportIndexError(ErrorFactory.concat(index, length, "index: ", ", size: "));
            r1 = null;
        } else {
            r1 = enumArr[index];
        }
        return r1;
    }

    @Override
    public final int indexOf(Object element) {
        if (!(element instanceof Enum)) {
            return -1;
        }
        Enum r2 = (Enum) element;
        int iOrdinal = r2.ordinal();
        Enum r1 = null;
        if (iOrdinal >= 0) {
            Enum[] enumArr = this.values;
            if (iOrdinal < enumArr.length) {
                r1 = enumArr[iOrdinal];
            }
        }
        // Only one position is checked, so a match yields the ordinal and anything else yields -1.
        return r1 == r2 ? iOrdinal : -1;
    }

    @Override
    public final int lastIndexOf(Object element) {
        if (!(element instanceof Enum)) {
            return -1;
        }
        Enum r2 = (Enum) element;
        int iOrdinal = r2.ordinal();
        Enum r1 = null;
        if (iOrdinal >= 0) {
            Enum[] enumArr = this.values;
            if (iOrdinal < enumArr.length) {
                r1 = enumArr[iOrdinal];
            }
        }
        // Gives the same result as indexOf, since only the ordinal position is examined.
        return r1 == r2 ? iOrdinal : -1;
    }
}
