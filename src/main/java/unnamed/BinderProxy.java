/*
 * Wraps an IBinder so it can be passed around as both a RemoteService and an IInterface, and
 * asBinder returns that same binder.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public final class BinderProxy implements RemoteService, IInterface {
    public final IBinder binder;

    public BinderProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
