// Stand-in for Firebase's app object as the cloud upload reads it (not served): one instance whose options name no bucket.
package unnamed;

public final class StorageService {
    private static final StorageService INSTANCE = new StorageService();

    public final StorageOptions options = new StorageOptions();

    public static StorageService getInstance() {
        return INSTANCE;
    }

    // Firebase checks here that the app was not deleted; this one never is.
    public void ensureInitialized() {
    }
}
