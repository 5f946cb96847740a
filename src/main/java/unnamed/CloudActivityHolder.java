package unnamed;

import net.telrario.officereader.ui.activities.ViewCloudFilesActivity;

/** Holds the cloud viewer for its failure handler. */
public final class CloudActivityHolder {
    public final ViewCloudFilesActivity viewer;

    public CloudActivityHolder(ViewCloudFilesActivity viewer) {
        this.viewer = viewer;
    }
}
