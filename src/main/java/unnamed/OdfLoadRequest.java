/* One ODF load request of ViewOdfActivity: the viewer, the request's id and the file it loads. */
package unnamed;

import net.telrario.officereader.ui.activities.ViewOdfActivity;

public final class OdfLoadRequest {
    public final ViewOdfActivity activity;
    public final int requestId;
    public final String filePath;

    public OdfLoadRequest(ViewOdfActivity activity, int requestId, String filePath) {
        this.activity = activity;
        this.requestId = requestId;
        this.filePath = filePath;
    }
}
