// A remote interface of the app, reached through a binder under this descriptor.
package unnamed;

import android.os.IInterface;

public interface RemoteInterface extends IInterface {
    String DESCRIPTOR = "unnamed.RemoteInterface";
}
