/*
 * An immutable parcelable record of a time, a flag word and a duration. They are written as three
 * tagged fields inside one framed object.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ActivityTimeRecord extends ParcelableBase {
    public final long timeMillis;
    public final int flags;
    public final long durationMillis;
    /**
     * The creator is a MultiTypeCreator selected with variant 16.
     */
    public static final Parcelable.Creator<ActivityTimeRecord> CREATOR = new MultiTypeCreator((byte) 16);

    public ActivityTimeRecord(long timeMillis, int flags, long durationMillis) {
        this.timeMillis = timeMillis;
        this.flags = flags;
        this.durationMillis = durationMillis;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int start = ParcelWriter.beginObject(out, 20293);
        // Each header carries a field id and the byte size that follows it: 8 for each long and 4
        // for the int.
        ParcelWriter.writeHeader(out, 1, 8);
        out.writeLong(this.timeMillis);
        ParcelWriter.writeHeader(out, 2, 4);
        out.writeInt(this.flags);
        ParcelWriter.writeHeader(out, 3, 8);
        out.writeLong(this.durationMillis);
        // Closes the frame that was opened at start, around all three fields.
        ParcelWriter.endObject(out, start);
    }
}
