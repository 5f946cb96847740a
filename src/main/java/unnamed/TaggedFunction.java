// A function kept as a shared constant; its tag tells which function it stands for.
package unnamed;

public final class TaggedFunction {
    public final byte tag;

    public TaggedFunction(byte tag) {
        this.tag = tag;
    }
}
