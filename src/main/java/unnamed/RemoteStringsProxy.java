/*
 * Binder client proxy that sends a string array to a remote callback as a one-way transaction with
 * code 1, writing the interface token first so the receiver can check the descriptor.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class RemoteStringsProxy implements RemoteStringsCallback {
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void sendStrings(String[] strings) throws RemoteException {
        Parcel obtain = Parcel.obtain();

        try {
            obtain.writeInterfaceToken(RemoteStringsCallback.DESCRIPTOR);
            obtain.writeStringArray(strings);
            // Flag 1 is FLAG_ONEWAY, so no reply parcel is passed and the call does not wait for
            // the remote side.
            this.remote.transact(1, obtain, null, 1);
        } finally {
            // Recycling in finally returns the parcel even when transact throws.
            obtain.recycle();
        }

    }
}
