// Stand-in for Firebase Storage's client of one bucket (not served).
package unnamed;

import android.net.Uri;

public final class StorageClient {
    public final String bucketName;

    private StorageClient(String bucketName) {
        this.bucketName = bucketName;
    }

    /** The given bucket, else the one the app's options configure (null when none is). */
    public static StorageClient getInstance(StorageService service, Uri bucket) {
        return new StorageClient(bucket != null ? bucket.getAuthority() : service.options.storageBucket);
    }
}
