/* A named feature of a service API and the version that provides it. */
package unnamed;

public final class FeatureInfo {
    public final String name;
    public final long version;

    public FeatureInfo(String name, long version) {
        this.name = name;
        this.version = version;
    }
}
