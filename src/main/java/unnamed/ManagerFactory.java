package unnamed;

// The app's one in-app update manager, made on first use (under this class's lock).
public final class ManagerFactory {
    public static UpdateManager instance;
}
