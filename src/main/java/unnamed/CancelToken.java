/* Binder interface through which a running service request can be cancelled. */
package unnamed;

import android.os.IInterface;

public interface CancelToken extends IInterface {
    void cancel() throws android.os.RemoteException;
}
