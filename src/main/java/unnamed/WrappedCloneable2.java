/*
 * Builder subclass whose clone delegates to copy and whose getMessage returns the message held by
 * ProtoBuilder2.
 */
package unnamed;

public final class WrappedCloneable2 extends ProtoBuilder2 implements CloneableMessage
{
    @Override
    public final vz2 getMessage() {
        return super.message;
    }
    
    @Override
    public final Object clone() {
        return this.copy();
    }
    
    public WrappedCloneable2(final vz2 message) {
        super(message);
    }
}
