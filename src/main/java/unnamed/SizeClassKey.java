/*
 * Key that pairs an array class with a size and compares by both, for lookups in a KeyPool. release()
 * hands the key back to that pool through recycle.
 */
package unnamed;

public final class SizeClassKey implements Poolable {
    public Class arrayClass;
    public int size;
    public final KeyPool pool;

    public SizeClassKey(KeyPool pool) {
        this.pool = pool;
    }

    @Override
    public final void release() {
        this.pool.recycle(this);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof SizeClassKey) {
            SizeClassKey sizeClassKey = (SizeClassKey) obj;
            if (this.size == sizeClassKey.size && this.arrayClass == sizeClassKey.arrayClass) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash is size times 31 plus the class hash, and a null class adds 0. For example,
        // size 4 with a null class gives 124.
        int i = this.size * 31;
        Class cls = this.arrayClass;
        return i + (cls != null ? cls.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Key{size=" + this.size + "array=" + this.arrayClass + "}";
    }
}
