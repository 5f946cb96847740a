// Writes values into a binder request parcel.
package unnamed;

import android.os.Bundle;
import android.os.Parcel;

public final class ParcelHelper {
    private ParcelHelper() {}

    /** A presence flag (0 for null, else 1) followed by the bundle. */
    public static void writeBundle(Parcel parcel, Bundle bundle) {
        if (bundle == null) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
    }
}
