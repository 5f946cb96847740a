/*
 * Client-side Binder proxy that marshals calls into Parcels and sends them through the base class.
 * Each newBinder method writes the wrapper interface and then its own arguments in a fixed order.
 * It sends a transaction with its own code, reads a strong binder from the reply, converts it with
 * WrapperStub.asInterface and recycles the reply. sendRequest builds its Parcel with a separate
 * helper, writes three strings, the bundle and a callback binder, and sends it with
 * transactRequest.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class RemoteServiceProxy extends BinderProxyBase implements RemoteRequestInterface {
  public RemoteObject newBinderByName(WrapperStub wrapper, String cls, int version) throws RemoteException {
    Parcel data = obtainData();
    ParcelWriter.writeInterface(data, wrapper);
    data.writeString(cls);
    data.writeInt(version);
    Parcel reply = transactAndRead(data, 2);
    RemoteObject result = WrapperStub.asInterface(reply.readStrongBinder());
    // The reply is recycled only after the binder has been read from it.
    reply.recycle();
    return result;
  }

  public RemoteObject newBinderByIndex(WrapperStub wrapper, String name, int value) throws RemoteException {
    Parcel data = obtainData();
    ParcelWriter.writeInterface(data, wrapper);
    data.writeString(name);
    data.writeInt(value);
    Parcel reply = transactAndRead(data, 4);
    RemoteObject result = WrapperStub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return result;
  }

  public RemoteObject newBinderWithFlag(WrapperStub wrapper, String name, boolean flag, long value) throws RemoteException {
    Parcel data = obtainData();
    ParcelWriter.writeInterface(data, wrapper);
    data.writeString(name);
    // The boolean travels as an int, 1 for true and 0 for false, so the service must read it with
    // readInt.
    data.writeInt(flag ? 1 : 0);
    data.writeLong(value);
    Parcel reply = transactAndRead(data, 7);
    RemoteObject result = WrapperStub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return result;
  }

  public RemoteObject newBinderWithExtra(WrapperStub wrapper, String cls, int version, WrapperStub obj) throws RemoteException {
    Parcel data = obtainData();
    ParcelWriter.writeInterface(data, wrapper);
    data.writeString(cls);
    data.writeInt(version);
    ParcelWriter.writeInterface(data, obj);
    Parcel reply = transactAndRead(data, 8);
    RemoteObject result = WrapperStub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return result;
  }

  public RemoteServiceProxy(IBinder iBinder, String str, byte marker) {
      super(iBinder, str, marker);
  }

    public final void sendRequest(String first, String second, String third, Bundle bundle, RequestCallbackBinder callback) {
        Parcel parcel = obtainRequestParcel();
        parcel.writeString(first);
        parcel.writeString(second);
        parcel.writeString(third);
        int i = ParcelHelper.flag;
        // marks the bundle as present
        parcel.writeInt(1);
        // The bundle is written unconditionally, so a null bundle fails here instead of being sent
        // as absent.
        bundle.writeToParcel(parcel, 0);
        parcel.writeStrongBinder(callback);
        transactRequest(parcel, 2);
    }
}
