/*
 * Base for objects that read and write a float on a target object. Its default metadata acts as an
 * empty list: size is zero, indexed reads throw IndexOutOfBoundsException, and key lookup returns
 * null.
 */
package unnamed;

public abstract class AbstractFloatAccessor {
    public abstract float getFloat(Object target);

    public abstract void setFloat(Object target, float value);

    public int size() {
        return 0;
    }

    public MetadataKey getMetadata(int index) {
        throw new IndexOutOfBoundsException("cannot read from empty metadata");
    }

    public Object getValueAt(int index) {
        throw new IndexOutOfBoundsException("cannot read from empty metadata");
    }

    public Object getFromMetadata(MetadataKey key) {
        return null;
    }
}
