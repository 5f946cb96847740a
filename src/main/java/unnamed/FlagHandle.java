// A named boolean flag with the default it falls back to.
package unnamed;

public final class FlagHandle {
    public final String key;
    public final boolean defaultValue;

    public FlagHandle(String key, boolean defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }
}
