package unnamed;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

import java.io.File;

import net.telrario.officereader.ui.activities.ViewCloudFilesActivity;

/** After the upload of a file to the cloud viewer, asks for its download address and opens it in the viewer. */
public final class UploadSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    public final ViewCloudFilesActivity activity;
    public final StorageBucketRef reference;
    public final File file;

    public UploadSuccessListener(ViewCloudFilesActivity activity, StorageBucketRef reference, File file) {
        this.activity = activity;
        this.reference = reference;
        this.file = file;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot snapshot) {
        reference.getDownloadUrl().addOnSuccessListener(uri -> activity.loadViewerUrl(uri.toString()));
    }
}
