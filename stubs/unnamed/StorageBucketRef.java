// Stand-in for Firebase Storage's object reference (not served): cloud storage cannot be reached here, so an upload
// to it and its download address are refused.
package unnamed;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.UploadTask;

public final class StorageBucketRef {
    public final Uri uri;
    public final StorageClient client;

    public StorageBucketRef(Uri uri, StorageClient client) {
        this.uri = uri;
        this.client = client;
    }

    public UploadTask createTask() {
        return new UploadTask(refused());
    }

    public Task<Uri> getDownloadUrl() {
        return Tasks.forException(refused());
    }

    private Exception refused() {
        return new IllegalStateException("Cloud storage is not available: " + uri);
    }
}
