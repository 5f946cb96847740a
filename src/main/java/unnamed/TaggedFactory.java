// A field handler factory registered under a FieldKey; its tag tells which handlers it makes.
package unnamed;

public final class TaggedFactory {
    public final byte tag;

    public TaggedFactory(byte tag) {
        this.tag = tag;
    }
}
