/* Base of the sectioned parcel readers: the three lookup caches that a reader shares with its children, and the section steps. */
package unnamed;

public abstract class FieldParcel {
    public final LookupCache primaryCache;
    public final LookupCache secondaryCache;
    public final LookupCache tertiaryCache;

    public FieldParcel(LookupCache primaryCache, LookupCache secondaryCache, LookupCache tertiaryCache) {
        this.primaryCache = primaryCache;
        this.secondaryCache = secondaryCache;
        this.tertiaryCache = tertiaryCache;
    }

    public abstract FieldParcel createChild();

    public abstract boolean seekField(int fieldId);

    public abstract void beginField(int fieldId);
}
