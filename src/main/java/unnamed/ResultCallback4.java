// The reply channel of RemoteRequestService.fetch, across processes; no file calls a member of it.
package unnamed;

import android.os.IInterface;

public interface ResultCallback4 extends IInterface {
}
