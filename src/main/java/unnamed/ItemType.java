// A kind of item: each kind has a type code; the tag is the item's own byte.
package unnamed;

public abstract class ItemType {
    public final byte tag;

    protected ItemType(byte tag) {
        this.tag = tag;
    }

    public abstract int typeCode();
}
