/*
 * Writes a tagged value around a delegate encodable. Explicit tagging nests the delegate's full
 * encoding, tag included, inside an indefinite-length wrapper. Implicit tagging writes only the
 * delegate's content under this object's tag. E and z must stay in step so that computed lengths
 * match the bytes written.
 */
package unnamed;

public final class TaggedObject extends TaggedBase {

    @Override
    public final boolean A() {
        // Reports itself as constructed when explicit, or when the delegate is constructed.
        return isExplicit() || provider.getDelegate().A();
    }

    @Override
    public final int E(final boolean withTag) {
        final i0 delegate = provider.getDelegate();
        final boolean isExplicit = isExplicit();
        final int tagLen = delegate.E(isExplicit);
        // Explicit adds 3 bytes for the 0x80 length octet and the two zero end-of-contents octets.
        // For example, a delegate of 10 bytes with a tag costing 1 gives 10 + 3 + 1 = 14.
        return (isExplicit ? tagLen + 3 : tagLen) + (withTag ? MultiWrapper.varint7Size(tagNumber) : 0);
    }

    @Override
    public final void z(final MultiWrapper outputStream, final boolean withTag) {
        final i0 delegate = provider.getDelegate();
        final boolean isExplicit = isExplicit();
        if (withTag) {
            int n = tagClass;
            if (isExplicit || delegate.A()) {
                // 0x20 is the constructed bit, added to the tag class before the tag is written.
                n |= 0x20;
            }
            outputStream.writeTag(n, tagNumber);
        }
        if (isExplicit) {
            // indefinite length, closed by two end-of-contents octets
            outputStream.writeByte(128);
            delegate.z(outputStream, true);
            outputStream.writeByte(0);
            outputStream.writeByte(0);
        } else {
            // Implicit tagging drops the delegate's own tag, so this object's tag replaces it.
            delegate.z(outputStream, false);
        }
    }

    public TaggedObject(final int explicitness, final int tagClass, final int tagNumber, final Provider4 lazyEncodable) {
        super(explicitness, tagClass, tagNumber, lazyEncodable);
    }

    public TaggedObject(final boolean explicit, final int tagNo, final Provider4 obj) {
        super(explicit, tagNo, obj);
    }

}
