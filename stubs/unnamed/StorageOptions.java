// Stand-in for Firebase's app options as the storage code reads them (not served): the stand-in storage's one
// bucket, whose uploads and download addresses are all refused (see StorageBucketRef).
package unnamed;

public final class StorageOptions {
    public String storageBucket = "storage-unavailable";
}
