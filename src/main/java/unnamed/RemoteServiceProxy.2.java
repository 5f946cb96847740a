package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

public final class RemoteServiceProxy extends BinderProxyBase implements RemoteRequestInterface {
    public RemoteServiceProxy(IBinder binder, String descriptor, byte tag) {
        super(binder, descriptor, tag);
    }

    /**
     * Writes three strings, the bundle and the callback binder in this order; the receiver must
     * read them in the same order. Sent as transaction code 2.
     */
    public final void sendRequest(String first, String second, String third, Bundle bundle, RequestCallbackBinder callback) {
        Parcel parcel = obtainRequestParcel();
        parcel.writeString(first);
        parcel.writeString(second);
        parcel.writeString(third);
        int i = ParcelHelper.flag;
        // marks the bundle as present
        parcel.writeInt(1);
        // The bundle must not be null; it is always written after the presence flag.
        bundle.writeToParcel(parcel, 0);
        parcel.writeStrongBinder(callback);
        transactRequest(parcel, 2);
    }
}
