package unnamed;

public final class NamedEntry
{
    public final String key;
    public final NamedTypedValue2 value;
    
    /**
     * Only the key is passed to KeyChecks.requireKey. The value is stored as given.
     */
    public NamedEntry(final String key, final NamedTypedValue2 value) {
        KeyChecks.requireKey(key);
        this.key = key;
        this.value = value;
    }
}
