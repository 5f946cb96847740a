package unnamed;

// Key of a registered listener: the listener object (by identity) and the kind of request it serves.
public final class ListenerId {
    public final Object listener;
    public final String type;

    public ListenerId(Object listener, String type) {
        this.listener = listener;
        this.type = type;
    }

    public String getIdentifier() {
        return type + "@" + System.identityHashCode(listener);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListenerId && ((ListenerId) other).listener == listener && ((ListenerId) other).type.equals(type);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(listener) * 31 + type.hashCode();
    }
}
