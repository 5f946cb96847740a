package unnamed;

public final class NamedEntry
{
    public final String key;
    public final NamedTypedValue2 value;
    
    /**
     * Only the key is passed to ko8.d. The value is stored as given.
     */
    public NamedEntry(final String key, final NamedTypedValue2 value) {
        ko8.d(key);
        this.key = key;
        this.value = value;
    }
}
