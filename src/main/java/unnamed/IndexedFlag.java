/*
 * Parcelable pair of an index and an on/off flag.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class IndexedFlag extends BaseParcelable {
    public static final Parcelable.Creator<IndexedFlag> CREATOR = new FlagCreator((byte) 3);
    public final int index;
    public final boolean enabled;

    public IndexedFlag(int index, boolean enabled) {
        this.index = index;
        this.enabled = enabled;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Both fields are written as four-byte ints under field numbers 1 and 2, with the flag
        // stored as 1 or 0. The reader must use the same numbers and layout.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.index);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.enabled ? 1 : 0);
        ParcelWriter.endObject(parcel, start);
    }
}
