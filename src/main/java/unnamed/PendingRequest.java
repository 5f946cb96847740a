/* An ad request waiting for its answer; its callback gets the result or error bundle. */
package unnamed;

import android.os.Bundle;

public final class PendingRequest {
    public interface Callback {
        void onError(Bundle error);
    }

    public final Callback callback;

    public PendingRequest(Callback callback) {
        this.callback = callback;
    }
}
