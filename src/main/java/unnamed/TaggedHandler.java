// A field handler registered under a FieldKey; its tag tells which handling it stands for.
package unnamed;

public final class TaggedHandler {
    public final byte tag;

    public TaggedHandler(byte tag) {
        this.tag = tag;
    }
}
