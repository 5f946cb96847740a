package unnamed;

public final class WrappedValue extends i0 {
    public final ByteStringValue content;

    static {
        new n(WrappedValue.class, (byte) 12);
    }

    public WrappedValue(ByteStringValue content) {
        this.content = content;
    }

    @Override
    public final boolean A() {
        return false;
    }

    @Override
    public final int E(boolean z) {
        return this.content.E(z);
    }

    @Override
    public final i0 H() {
        return this;
    }

    @Override
    public final i0 I() {
        return this;
    }

    @Override
    public final int hashCode() {
        // Takes the ByteUtils2.i result for the contents and inverts every bit, so 0 becomes -1
        // and 5 becomes -6.
        return ByteUtils2.i(this.content.contents) ^ -1;
    }

    @Override
    public final boolean x(i0 other) {
        // Only another WrappedValue can be equal; the two wrapped contents are then compared with
        // x.
        if (!(other instanceof WrappedValue)) {
            return false;
        }
        return this.content.x(((WrappedValue) other).content);
    }

    @Override
    public final void z(MultiWrapper multiWrapper, boolean z) {
        multiWrapper.K(7, z);
        multiWrapper.G(25, this.content.contents, false);
    }
}
