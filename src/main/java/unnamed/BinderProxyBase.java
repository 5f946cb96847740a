// Client side of a remote binder interface: writes requests under the interface's descriptor and sends them.
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxyBase implements IInterface {
    public final IBinder binder;
    public final String descriptor;
    public final byte kind;

    public BinderProxyBase(IBinder binder, String descriptor, byte kind) {
        this.binder = binder;
        this.descriptor = descriptor;
        this.kind = kind;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    /** A request parcel that starts with the interface token. */
    public final Parcel obtainRequest() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    public final Parcel obtainData() {
        return obtainRequest();
    }

    public final Parcel obtainRequestParcel() {
        return obtainRequest();
    }

    /** Sends the request without waiting for an answer, then recycles it; a dead binder fails unchecked. */
    public final void transactOneway(Parcel data, int code) {
        try {
            binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            data.recycle();
        }
    }

    /** Sends the request and returns the reply, after rethrowing an exception the remote side wrote. */
    public final Parcel transactAndRead(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    /** Sends the request and waits until the remote side has handled it; a dead binder fails unchecked. */
    public final void transactRequest(Parcel data, int code) {
        try {
            transactAndRead(data, code).recycle();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
