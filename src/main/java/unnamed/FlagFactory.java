// Makes the named flags of the app's measurement settings; one shared instance.
package unnamed;

public final class FlagFactory {
    public static final FlagFactory instance = new FlagFactory();

    public BooleanFlag booleanFlag(String name, boolean defaultValue) {
        return new BooleanFlag(name, defaultValue);
    }
}
