/* A feature of a service API: its name, the lowest service APK version that has it (-1 none needed), its version, and whether it is fully rolled out. */
package unnamed;

public final class ApiFeature {
    public final String name;
    public final int minApkVersion;
    public final long version;
    public final boolean fullyRolledOut;

    public ApiFeature(String name, int minApkVersion, long version, boolean fullyRolledOut) {
        this.name = name;
        this.minApkVersion = minApkVersion;
        this.version = version;
        this.fullyRolledOut = fullyRolledOut;
    }

    public int getMinApkVersion() {
        return minApkVersion;
    }

    public long getVersion() {
        return version;
    }
}
