// One entry node of a DescriptionBuilder chain, with its kind and whether it is always shown.
package unnamed;

public final class TaggedNode extends DescriptionBuilder {
    public final byte kind;
    public final boolean unconditional;

    public TaggedNode(byte kind, boolean unconditional) {
        super(null);
        this.kind = kind;
        this.unconditional = unconditional;
    }
}
