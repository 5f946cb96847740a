/*
 * Immutable parcelable record of a named event: its parameters, its origin and two millisecond
 * timestamps. A copy constructor reuses another record's name, parameters and origin with new
 * times, and toString and writeToParcel render the same fields as text or as tagged parcel fields.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class OriginRecord extends ParcelBase {
   public static final Parcelable.Creator<OriginRecord> CREATOR = new MultiParcelCreator((byte) 24);
   public final String name;
   public final EventParams params;
   public final String origin;
   public final long startMillis;
   public final long endMillis;

   public OriginRecord(String name, EventParams params, String origin, long startMillis, long endMillis) {
      this.name = name;
      this.params = params;
      this.origin = origin;
      this.startMillis = startMillis;
      this.endMillis = endMillis;
   }

   public OriginRecord(OriginRecord other, long startMillis, long endMillis) {
      // other must be non-null; the params reference is shared with it, not duplicated.
      Preconditions.checkNotNull(other);
      this.name = other.name;
      this.params = other.params;
      String origin = other.origin;
      this.origin = origin;
      this.startMillis = startMillis;
      this.endMillis = endMillis;
   }

   @Override
   public String toString() {
      String paramsText = String.valueOf(this.params);
      String origin = this.origin;
      int originLength = String.valueOf(origin).length();
      String name = this.name;
      int nameLength = String.valueOf(name).length();
      int paramsLength = paramsText.length();
      // Capacity is the sum of the field lengths plus 13 for "origin=" and ",name=" and 8 for
      // ",params=". Example: origin "app", name "e" and params "{}" give 3+13+1+8+2 = 27, the
      // exact length of origin=app,name=e,params={}.
      StringBuilder builder = new StringBuilder(originLength + 13 + nameLength + 8 + paramsLength);
      ExceptionFactory.appendAll(builder, "origin=", origin, ",name=", name);
      return ExceptionFactory.appendAndBuild(builder, ",params=", paramsText);
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      // Fields are tagged 2 to 6 inside the object header that finishObjectHeader closes; each
      // long is written as an 8-byte field header followed by the raw value.
      int header = ParcelWriter.beginObjectHeader(parcel, 20293);
      ParcelWriter.writeString(parcel, 2, this.name);
      ParcelWriter.writeParcelable(parcel, 3, this.params, flags);
      ParcelWriter.writeString(parcel, 4, this.origin);
      ParcelWriter.writeHeader(parcel, 5, 8);
      long value = this.startMillis;
      parcel.writeLong(value);
      ParcelWriter.writeHeader(parcel, 6, 8);
      value = this.endMillis;
      parcel.writeLong(value);
      ParcelWriter.finishObjectHeader(parcel, header);
   }
}
