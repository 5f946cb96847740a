/*
 * Holds an integer id, an array of entries and an array of names, and writes them to a Parcel as
 * numbered fields. The constructor builds a key-ordered TreeMap from the entries, which equals and
 * toString use in place of the array. It also sorts the names, so neither equality nor output
 * depends on their input order. compareTo orders by id alone, while equals also compares the map
 * and the names.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collection;
import java.util.TreeMap;

/**
 * Parcelable configuration with an id, its entries keyed by their key and a sorted list of names.
 */
public final class Configuration2 extends ParcelableBase
    implements Comparable {

    public final int configId;
    public final ConfigEntry[] entries;
    public final TreeMap entryMap;
    public final String[] names;

    /**
     * A null entries array fails in the loop. Two entries with the same key leave only the later
     * one in entryMap while both stay in the entries array, and a null key fails under TreeMap's
     * natural ordering.
     */
    public Configuration2(int id, ConfigEntry[] entries, String[] names) {
        this.configId = id;
        this.entries = entries;
        this.entryMap = new TreeMap();
        for (ConfigEntry entry : entries) {
            this.entryMap.put(entry.key, entry);
        }
        this.names = names;
        // Sorts the caller's array in place, so the caller sees it reordered; a null names array
        // is kept as null.
        if (names != null) {
            Arrays.sort(names);
        }
    }

    @Override
    public final int compareTo(Object other) {
        return this.configId - ((Configuration2) other).configId;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof Configuration2) {
            Configuration2 casted = (Configuration2) other;
            // Arrays.equals is order-sensitive, which is why the constructor sorts: names given as
            // {b, a} and {a, b} compare equal once both are sorted.
            return this.configId == casted.configId &&
                    XlsRepairUtil.equalsNullSafe(this.entryMap, casted.entryMap) &&
                    Arrays.equals(this.names, casted.names);
        }
        return false;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("Configuration(");
        sb.append(this.configId);
        
        // add entries
        sb.append(", (");

        // Every element is followed by ", ", so id 7 with one entry e and names a and b prints
        // Configuration(7, (e, ), (a, b, )).
        Collection values = this.entryMap.values();
        for (Object next : values) {
            sb.append(next);
            sb.append(", ");
        }
        
        // add names
        sb.append("), (");
        String[] strings = this.names;

        if (strings != null) {
            for (int i = 0; i < strings.length; i += 1) {
                sb.append(strings[i]);
                sb.append(", ");
            }

        } else {
            sb.append("null");
        }

        sb.append("))");
        return sb.toString();
    } 

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // beginHeader returns a start position that the closing finishHeader uses to complete the
        // outer block, so every field must be written between the two calls.
        int parcelStart = ParcelWriter.beginHeader(dest, 20293);
        
        // write int <configId>
        ParcelWriter.writeHeader(dest, 2, 4);
        dest.writeInt(this.configId);

        // write ConfigEntry[] <entries>
        ParcelWriter.writeTypedArray(dest, 3, this.entries, flags);

        // write string[] <names>
        String[] names = this.names;
        // Field 4 is left out entirely when names is null rather than written as an empty array;
        // entryMap is never written, only the entries array.
        if (names != null) {
            int arrayStart = ParcelWriter.beginHeader(dest, 4);
            dest.writeStringArray(names);
            ParcelWriter.finishHeader(dest, arrayStart);
        }
        ParcelWriter.finishHeader(dest, parcelStart);
    }

    
    public static final Parcelable.Creator<Configuration2> CREATOR = new ConfigurationCreator((byte) 10);
}
