package unnamed;

/** One cloud-viewer authorization: its namespace, deadline, whether it was consumed and the URL opened under it. */
public final class AuthorizationEntry {
    public final String namespace;
    public long expiresAt;
    public boolean consumed;
    public String openedUri;

    public AuthorizationEntry(String namespace, long expiresAt) {
        this.namespace = namespace;
        this.expiresAt = expiresAt;
    }
}
