/* Kind 1: the thumbnail generation tracker, one claim per source path at a time, plus the requests queued per path (guarded by this object). */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;

public final class RequestManagerFactory {
    public final byte kind;
    public final HashMap<String, Object> requestsByPath = new HashMap<>();
    public final HashSet<String> generating = new HashSet<>();

    public RequestManagerFactory(byte kind) {
        this.kind = kind;
    }

    /** True when the caller now owns the generation for this path; false while another one runs. */
    public synchronized boolean tryBegin(String path) {
        return path != null && generating.add(path);
    }

    public synchronized void finish(String path) {
        generating.remove(path);
    }
}
