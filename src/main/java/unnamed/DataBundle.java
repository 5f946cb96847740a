/*
 * Holds a map of string keys to values, with value equality, hashing and a text form. Both
 * constructors copy their input into a fresh HashMap, so later changes to the source are not seen
 * and insertion order is not kept. equals and hashCode compare Object[] values by content, so
 * bundles holding equal arrays match.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class DataBundle {
    public static final DataBundle EMPTY;
    public final HashMap map;

    static {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        DataBundle dataBundle = new DataBundle(linkedHashMap);
        // EMPTY wraps an empty map and passes through DataValidator.validate before it is
        // assigned.
        DataValidator.validate(dataBundle);
        EMPTY = dataBundle;
    }

    public DataBundle(DataBundle data) {
        // Calling getClass() on a null bundle throws NullPointerException before any copy is made.
        data.getClass();
        this.map = new HashMap(data.map);
    }

    public DataBundle(LinkedHashMap values) {
        this.map = new HashMap(values);
    }

    public final boolean containsString(String key) {
        Object obj = this.map.get(key);
        // False for an absent key and for a key mapped to null. Since String is final, true means
        // the value is exactly a String.
        return obj != null && String.class.isAssignableFrom(obj.getClass());
    }

    @Override
    public final boolean equals(Object obj) {
        boolean same;
        if (this == obj) {
            return true;
        }
        // Requires the exact DataBundle class and identical key sets before any value is compared.
        if (obj != null && DataBundle.class.equals(obj.getClass())) {
            Map map = ((DataBundle) obj).map;
            HashMap map2 = this.map;
            Set setKeySet = map2.keySet();
            if (Equality.areEqual(setKeySet, map.keySet())) {
                Iterator it = setKeySet.iterator();
                // The loop returns true once every key is checked and false at the first unequal
                // value. Two nulls match; null and non-null do not. Two Object[] values match by
                // deep content, so {"a": ["x"]} equals another bundle holding a separate ["x"]
                // array.
                do {
                    if (!it.hasNext()) {
                        return true;
                    }
                    String str = (String) it.next();
                    Object obj2 = map2.get(str);
                    Object obj3 = map.get(str);
                    if (obj2 == null || obj3 == null) {
                        same = obj2 == obj3;
                    } else if (!(obj2 instanceof Object[]) || !(obj3 instanceof Object[])) {
                        same = obj2.equals(obj3);
                    } else {
                        Object[] objArr = (Object[]) obj2;
                        Object[] objArr2 = (Object[]) obj3;
                        same = ListUtils.contentDeepEquals(objArr, objArr2);
                    }
                } while (same);
                return false;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int iHashCode = 0;
        Iterator it = this.map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object value = entry.getValue();
            if (value instanceof Object[]) {
                // Arrays use deepHashCode so hashing agrees with equals. Other entries use
                // Map.Entry.hashCode, which is key hash XOR value hash. Summing makes the result
                // independent of iteration order.
                iHashCode += Objects.hashCode(entry.getKey()) ^ Arrays.deepHashCode((Object[]) value);
            } else {
                iHashCode += entry.hashCode();
            }
        }
        return iHashCode * 31;
    }

    @Override
    public final String toString() {
        return MathHelper.join(new StringBuilder("Data {"),
                CollectionText.joinToString((Iterable) this.map.entrySet(), null, null, null, 0, new EntryFormatter((byte) 2), 31), "}");
    }
}
