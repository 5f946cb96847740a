/* A Play services client that needs at least a given services APK version. */
package unnamed;

public interface VersionedClient {
    int getMinApkVersion();
}
