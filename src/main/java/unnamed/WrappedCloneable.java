/*
 * Builder over a vz2 message whose clone() returns copyBuilder() and whose getPrototype() returns
 * the inherited prototype.
 */
package unnamed;

public final class WrappedCloneable extends ProtoBuilder2 implements CloneableMessage {
    @Override
    public final vz2 getPrototype() {
        return prototype;
    }

    @Override
    public final Object clone() {
        return copyBuilder();
    }

    public WrappedCloneable(vz2 message) {
        super(message);
    }
}
