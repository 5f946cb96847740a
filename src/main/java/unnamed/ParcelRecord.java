/*
 * Holds a parcelable record of five values and writes it as a tagged sequence. A header is opened
 * with a fixed identifier, then fields numbered 1 to 5 follow, each with its number and byte size,
 * and the header is closed at the position beginHeader returned.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelRecord extends ParcelBase {
   public final String name;
   public final long timestamp;
   public final int versionCode;
   public final int status;
   public final boolean enabled;
   public static final Parcelable.Creator<ParcelRecord> CREATOR = new ParcelCreator((byte)2);

   public ParcelRecord(int versionCode, int status, long timestamp, String name, boolean enabled) {
      this.versionCode = versionCode;
      this.name = name;
      this.timestamp = timestamp;
      this.status = status;
      this.enabled = enabled;
   }

   @Override
   public final void writeToParcel(Parcel dest, int flags) {
      int pos = ParcelWriter.beginHeader(dest, 20293);
      ParcelWriter.writeTag(dest, 1, 4);
      dest.writeInt(this.versionCode);
      ParcelWriter.writeString(dest, 2, this.name);
      ParcelWriter.writeTag(dest, 3, 8);
      dest.writeLong(this.timestamp);
      ParcelWriter.writeTag(dest, 4, 4);
      dest.writeInt(this.status);
      ParcelWriter.writeTag(dest, 5, 4);
      // The boolean is stored as a four-byte int, 1 for true and 0 for false.
      dest.writeInt(this.enabled ? 1 : 0);
      ParcelWriter.finishHeader(dest, pos);
   }
}
