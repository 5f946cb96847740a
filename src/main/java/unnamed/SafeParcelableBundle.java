/*
 * A Parcelable value holding a timestamp, payload bytes, a name, a Bundle of extras, a version, a
 * time offset and a tag. It is written as a headered object whose fields carry ids 1 to 7, and
 * CREATOR builds instances when unparcelling.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class SafeParcelableBundle extends SafeParcelableBase {
    public final long timestamp;
    /**
     * payload and tag are not final, so they can be changed after construction, and writeToParcel
     * writes whatever values they hold then.
     */
    public byte[] payload;
    public static final Parcelable.Creator<SafeParcelableBundle> CREATOR = new ParcelCreator((byte) 21);
    public String tag;
    public final Bundle extras;
    public final int version;
    public final String name;
    public final long timeOffset;

    public SafeParcelableBundle(long timestamp, byte[] payload, String name, Bundle extras, int version, long timeOffset, String tag) {
        super();
        this.timestamp = timestamp;
        this.payload = payload;
        this.name = name;
        this.extras = extras;
        this.version = version;
        this.timeOffset = timeOffset;
        this.tag = tag;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = ParcelWriter.beginObjectHeader(parcel, 20293);
        // Each fixed-size field gets an explicit header with its byte size, 8 for each long and 4
        // for the int, followed by the raw value. Variable-length fields go through ParcelWriter
        // helpers that take the id directly.
        ParcelWriter.writeHeader(parcel, 1, 8);
        parcel.writeLong(this.timestamp);
        ParcelWriter.writeByteArray(parcel, 2, this.payload);
        ParcelWriter.writeString(parcel, 3, this.name);
        ParcelWriter.writeBundle(parcel, 4, this.extras);
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.version);
        ParcelWriter.writeHeader(parcel, 6, 8);
        parcel.writeLong(this.timeOffset);
        ParcelWriter.writeString(parcel, 7, this.tag);
        ParcelWriter.finishObjectHeader(parcel, header);
    }
}
