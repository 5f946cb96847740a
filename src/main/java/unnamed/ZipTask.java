/* The selection's share-as-ZIP job as the selection controller keeps it. */
package unnamed;

import android.app.Activity;

public final class ZipTask extends ShareSelectionTask {
    public ZipTask(Activity activity, ZipCallback callback) {
        super(activity, callback);
    }
}
