// Stand-in for the Play services client settings.
package unnamed;

public final class ClientSettings {
    public static final ClientSettings DEFAULT_SETTINGS = new ClientSettings();
}
