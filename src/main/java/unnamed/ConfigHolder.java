package unnamed;

public final class ConfigHolder
{
    public static final ConfigHolder INSTANCE;
    
    static {
        // Reading the field makes sure its class is initialized first.
        Object unused = dramerex.LoadAdFormat.b;
        INSTANCE = new ConfigHolder();
    }
}
