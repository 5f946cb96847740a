// The reply channel of RemoteRequestService.query, across processes; no file calls a member of it.
package unnamed;

import android.os.IInterface;

public interface QueryCallback extends IInterface {
}
