// Stand-in for Firebase's app options as the storage code reads them (not served): the configured bucket, if any.
package unnamed;

public final class StorageOptions {
    public String storageBucket;
}
