package unnamed;

// Holds the app-wide shared resource, if one has been registered.
public final class ResourceRegistry {
    public static ResourceHolder holder;
}
