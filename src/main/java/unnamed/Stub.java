/*
 * A Binder base for a remote interface, with the usual lookup that turns an IBinder into a
 * RemoteInterface.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class Stub extends Binder implements RemoteInterface {

    public static RemoteInterface asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // A binder from this process returns its own implementation. Otherwise, calls go through a
        // RemoteProxy that wraps the binder.
        IInterface iInterfaceQueryLocalInterface = iBinder.queryLocalInterface(RemoteInterface.DESCRIPTOR);
        if (iInterfaceQueryLocalInterface != null && (iInterfaceQueryLocalInterface instanceof RemoteInterface)) {
            return (RemoteInterface) iInterfaceQueryLocalInterface;
        }
        RemoteProxy remoteProxy = new RemoteProxy();
        remoteProxy.remote = iBinder;
        return remoteProxy;
    }

}
