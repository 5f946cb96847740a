/*
 * Parcelable pair of an index and a label with value equality. Equality needs the same index and
 * equal labels, while hashCode uses only the index. This stays consistent because equal objects
 * always share an index; different labels under one index just collide.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class IndexedLabel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<IndexedLabel> CREATOR = new ByteKindCreator((byte) 25);
    public final int index;
    public final String label;

    public IndexedLabel(int index, String label) {
        this.index = index;
        this.label = label;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof IndexedLabel) {
            IndexedLabel indexedLabel = (IndexedLabel) obj;
            if (indexedLabel.index == this.index) {
                String str = indexedLabel.label;
                Object obj2 = this.label;
                if (java.util.Objects.equals(str, obj2)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final int hashCode() {
        return this.index;
    }

    public final String toString() {
        int i = this.index;
        String str = this.label;
        // Capacity is the exact final length, with a null label counted as the four characters of
        // "null". For example, index 12 and label "ab" give 2+1+2 = 5, for the text 12:ab.
        StringBuilder sb = new StringBuilder(String.valueOf(i).length() + 1 + String.valueOf(str).length());
        sb.append(i);
        sb.append(":");
        sb.append(str);
        return sb.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Field 1 is a four-byte header followed by the index int, field 2 is the label string,
        // and endObject closes the block opened by beginObject.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.index);
        ParcelWriter.writeString(parcel, 2, this.label);
        ParcelWriter.endObject(parcel, start);
    }
}
