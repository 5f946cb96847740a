/*
 * Binder client proxy for a bundle receiver: receive writes the Bundle into a request Parcel and
 * sends it with transactOneway under transaction code 1.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

public final class BundleReceiverProxy extends BinderProxyBase implements BundleReceiver {
    public BundleReceiverProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.measurement.api.internal.IBundleReceiver", (byte) 6);
    }

    @Override
    public final void receive(Bundle bundle) {
        Parcel parcel = obtainRequest();
        ParcelHelper.writeBundle(parcel, bundle);
        transactOneway(parcel, 1);
    }
}
