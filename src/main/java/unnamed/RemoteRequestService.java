/*
 * Binder interface with two remote calls, each taking a string, a request Bundle and a callback
 * for the reply.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteRequestService extends IInterface {



    void fetch(String string, Bundle request, ResultCallback4 reply) throws RemoteException;

    void query(String string, Bundle request, QueryCallback reply) throws RemoteException;
}
