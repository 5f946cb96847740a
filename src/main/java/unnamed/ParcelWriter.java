/*
 * Writes safe-parcel records (Play services' format): a block or object opens with the id's header
 * (0xFFFF0000 | id) and a length that the end fills in; a fixed-size field has the header
 * size << 16 | id. The typed fields are written by the library's SafeParcelWriter.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Groups the safe-parcel helpers. Each begin call must be paired with an end call that gets the
 * position it returned, and the two alias pairs behave the same. The typed writers delegate to
 * SafeParcelWriter with writeNull set to false, so a null value writes no field at all.
 */
public final class ParcelWriter {
    /**
     * Any id bits above 16 are masked away by the OR with 0xFFFF0000. The returned position lies
     * just after the zero length placeholder.
     */
    public static int beginObject(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static int beginHeader(Parcel parcel, int id) {
        return beginObject(parcel, id);
    }

    public static int beginObjectHeader(Parcel parcel, int id) {
        return beginObject(parcel, id);
    }

    /**
     * Rewrites the placeholder at start − 4 with the byte count written since begin, then returns
     * to the end. For example, start 8 and end 20 store 12.
     */
    public static void endObject(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void finishHeader(Parcel parcel, int start) {
        endObject(parcel, start);
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        endObject(parcel, start);
    }

    public static void writeHeader(Parcel parcel, int id, int size) {
        // The size goes in the upper 16 bits: size 4 with id 2 gives 0x00040002. An id wider than
        // 16 bits would overlap the size.
        parcel.writeInt(size << 16 | id);
    }

    public static void writeTag(Parcel parcel, int id, int size) {
        writeHeader(parcel, id, size);
    }

    public static void writeString(Parcel parcel, int id, String value) {
        SafeParcelWriter.writeString(parcel, id, value, false);
    }

    public static void writeByteArray(Parcel parcel, int id, byte[] value) {
        SafeParcelWriter.writeByteArray(parcel, id, value, false);
    }

    public static void writeBundle(Parcel parcel, int id, Bundle value) {
        SafeParcelWriter.writeBundle(parcel, id, value, false);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        SafeParcelWriter.writeParcelable(parcel, id, value, flags, false);
    }

    public static void writeTypedArray(Parcel parcel, int id, Parcelable[] values, int flags) {
        SafeParcelWriter.writeTypedArray(parcel, id, values, flags, false);
    }
}
