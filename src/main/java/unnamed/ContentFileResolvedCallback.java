// Continues a viewer's load once its content URI has been copied to a local file (kind 1: the UDF viewer).
package unnamed;

import net.telrario.officereader.ui.activities.ViewUdfActivity;

public final class ContentFileResolvedCallback implements Runnable {
    public final ViewUdfActivity activity;
    public final byte kind;

    public ContentFileResolvedCallback(ViewUdfActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.startLoad();
    }
}
