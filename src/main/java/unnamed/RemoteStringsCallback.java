// Binder interface that receives a list of strings from another process (one-way call 1).
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteStringsCallback extends IInterface {
    String DESCRIPTOR = "unnamed.RemoteStringsCallback";

    void sendStrings(String[] strings) throws RemoteException;
}
