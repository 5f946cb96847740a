/*
 * Adds only constructors, named or unnamed, that pass the byte tag up to NamedTypedValue2.
 */
package unnamed;

public final class TaggedByteValue extends NamedTypedValue2 {
    public TaggedByteValue(byte tag) {
        super(tag);
    }

    public TaggedByteValue(String name, byte tag) {
        super(name, tag);
    }
}
