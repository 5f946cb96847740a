/* Receives the storage volumes found by a scan: the volume list and the internal storage subtitle. */
package unnamed;

public interface ScanResultListener {
    void populateStorageDevices(TypedHolder holder);
}
