/*
 * Looks a string up in the primary lookup first and wraps a hit together with this object. On a
 * miss it asks the fallback lookup, returning its entry or null.
 */
package unnamed;

public final class FallbackLookup implements EntryLookup {
    public final EntryLookup fallback;
    public final EntryLookup primary;
    public final SuspendBlock callback;

    public FallbackLookup(EntryLookup fallback, EntryLookup primary, SuspendBlock callback) {
        // getClass() serves as a null check, throwing NullPointerException for a null lookup.
        fallback.getClass();
        primary.getClass();
        this.fallback = fallback;
        this.primary = primary;
        this.callback = callback;
    }

    @Override
    public final LookupEntry find(String string) {
        string.getClass();
        LookupEntry entry = this.primary.find(string);
        if (entry != null) {
            return new dramerex.q32(entry, this);
        }
        entry = this.fallback.find(string);
        return entry != null ? this.fallback.find(string) : null;
    }
}
