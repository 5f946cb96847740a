/*
 * Lets an IBinder pass as an IInterface and RemoteService; asBinder returns the binder given at
 * construction.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public final class BinderHolder implements RemoteService, IInterface {
    public final IBinder binder;

    public BinderHolder(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
