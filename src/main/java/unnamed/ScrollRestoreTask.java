// The ODF viewer's scroll restore for one load (generation and path), which its visual-state callbacks check against.
package unnamed;

import net.telrario.officereader.ui.activities.ViewOdfActivity;

public final class ScrollRestoreTask {
    public final ViewOdfActivity activity;
    public final int loadKey;
    public final String loadSource;

    public ScrollRestoreTask(ViewOdfActivity activity, int loadKey, String loadSource) {
        this.activity = activity;
        this.loadKey = loadKey;
        this.loadSource = loadSource;
    }
}
