// Stand-in for Firebase Storage (not served): a path in the bucket; uploads and download URLs are refused.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.InputStream;

public final class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    public UploadTask putStream(InputStream stream) {
        return new UploadTask(refused());
    }

    public Task<Uri> getDownloadUrl() {
        return Tasks.forException(refused());
    }

    private Exception refused() {
        return new IllegalStateException("Cloud storage is not available: " + path);
    }
}
