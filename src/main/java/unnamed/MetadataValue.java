package unnamed;

/** A metadata field's value, marked as user-provided or as the default it started with. */
public final class MetadataValue {
    public final boolean userProvided;
    public final Object value;

    private MetadataValue(Object value, boolean userProvided) {
        this.value = value;
        this.userProvided = userProvided;
    }

    public static MetadataValue ofDefault(Object value) {
        return new MetadataValue(value, false);
    }

    public static MetadataValue ofValue(Object value) {
        return new MetadataValue(value, true);
    }
}
