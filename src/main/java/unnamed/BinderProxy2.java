/*
 * Minimal IInterface that wraps a given IBinder and returns it unchanged from asBinder.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public final class BinderProxy2 implements IInterface {
    public final IBinder binder;

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    public BinderProxy2(IBinder binder) {
        this.binder = binder;
    }
}
