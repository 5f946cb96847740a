/*
 * Base for closeable holders of a value tied to a ResourceOwner. close only calls release, which
 * does nothing here and is left for subclasses to override.
 */
package unnamed;

public abstract class ResourceHolder implements AutoCloseable {
    public final ResourceOwner owner;

    public Object value;

    public final SharedConfigType config;

    public ResourceHolder(ResourceOwner owner, long timeOut) {
        this.owner = owner;
        this.config = new SharedConfigType((byte) 12);
    }

    public void release() {
    }

    @Override
    public final void close() {
        // close is final, so subclasses change cleanup only through release.
        this.release();
    }
}
