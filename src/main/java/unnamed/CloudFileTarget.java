package unnamed;

import net.telrario.officereader.ui.activities.ViewCloudFilesActivity;

/** The cloud viewer that a failed open reports to. */
public final class CloudFileTarget {
    public final ViewCloudFilesActivity activity;

    public CloudFileTarget(ViewCloudFilesActivity activity) {
        this.activity = activity;
    }
}
