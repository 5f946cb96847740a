/*
 * Holds a key as encoded bytes, which toEncodedValue returns. The key is decoded and made
 * canonical only on the first getCachedKey call, and then reused. The key-based constructor fills
 * the cache at once from the key, so getCachedKey never uses the null keyStore.
 */
package unnamed;

public final class LazyKeyHolder extends EncodableBase
{
    public KeyDecoder keyStore;
    public final BytesField keyRef;
    public KeyEntry cachedKey;
    
    public LazyKeyHolder(final KeyDecoder keyStore, final byte[] array) {
        this.keyStore = keyStore;
        this.keyRef = new BytesField(Digest2.wrap(array));
    }
    
    @Override
    public final EncodedValue toEncodedValue() {
        return this.keyRef;
    }
    
    /**
     * The method is synchronized so that concurrent first callers decode only once.
     */
    public final synchronized KeyEntry getCachedKey() {
        if (this.cachedKey == null) {
            this.cachedKey = this.keyStore.decode(this.keyRef.bytes).toCanonical();
        }
        return this.cachedKey;
    }
    
    public LazyKeyHolder(final KeyEntry key) {
        this.cachedKey = key.toCanonical();
        this.keyRef = new BytesField(key.getEncoded());
    }
}
