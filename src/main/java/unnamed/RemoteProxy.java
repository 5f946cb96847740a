// A RemoteInterface in another process, reached through its binder.
package unnamed;

import android.os.IBinder;

public final class RemoteProxy implements RemoteInterface {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
