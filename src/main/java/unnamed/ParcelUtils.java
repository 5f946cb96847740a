/*
 * Checks that a Parcel was read to the end and throws BadParcelableException when unread bytes
 * remain.
 */
package unnamed;

import android.os.BadParcelableException;
import android.os.Parcel;

public abstract class ParcelUtils {

    public static final int DEFAULT_FLAGS;

    public static void assertFullyConsumed(Parcel parcel) {
        int dataAvail = parcel.dataAvail();
        if (dataAvail > 0) {
            // 45 is the length of the message prefix, so 12 unread bytes sizes the builder to 47.
            int capacity = String.valueOf(dataAvail).length() + 45;
            String message = MiscUtils.appendPair(dataAvail, new StringBuilder(capacity), "Parcel data not fully consumed, unread size: ");
            throw new BadParcelableException(message);
        }
    }

    static {
        DEFAULT_FLAGS = 0;
        ParcelUtils.class.getClassLoader();
    }
}
