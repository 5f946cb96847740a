// Creates flag handles by key; factory and instance are the shared providers the flag holders use.
package unnamed;

public final class FlagProvider {
    public static final FlagProvider factory = new FlagProvider();
    public static final FlagProvider instance = factory;

    public final FlagHandle flag(String key, boolean defaultValue) {
        return new FlagHandle(key, defaultValue);
    }

    public final FlagHandle create(String key, boolean defaultValue) {
        return flag(key, defaultValue);
    }
}
