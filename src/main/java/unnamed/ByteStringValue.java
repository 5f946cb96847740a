/*
 * An ASN.1 primitive that wraps a non-null byte array. It reports itself as not constructed and
 * gets its string form from AlgorithmNames.decode. Two values are equal under asn1Equals when
 * their bytes are equal. Length and encoding both go through MultiWrapper, and encode writes the
 * contents under the value 25.
 */
package unnamed;

import java.util.Arrays;

public final class ByteStringValue extends ASN1Primitive implements StringProvider {
    public final byte[] contents;

    static {
        // Runs when the class is loaded, so the class is registered with TypeRegistration under
        // the value 7 before any instance is built.
        new TypeRegistration(ByteStringValue.class, (byte) 7);
    }

    public ByteStringValue(byte[] contents) {
        // A null array is rejected before it is assigned, so every other method can read contents
        // without a null check.
        if (contents == null) {
            Assertions.fail("'contents' cannot be null");
            throw null;
        }
        this.contents = contents;
    }

    @Override
    public final boolean isConstructed() {
        return false;
    }

    @Override
    public final int encodedLength(boolean z) {
        return MultiWrapper.lengthOf(contents.length, z);
    }

    @Override
    public final String getString() {
        return AlgorithmNames.decode(contents);
    }

    @Override
    public final int hashCode() {
        return ByteUtils2.hash(contents);
    }

    @Override
    public final boolean asn1Equals(ASN1Primitive b2) {
        if (!(b2 instanceof ByteStringValue)) {
            return false;
        }
        ByteStringValue obj = (ByteStringValue) b2;
        return Arrays.equals(contents, obj.contents);
    }

    @Override
    public final void encode(MultiWrapper out, boolean z) {
        out.writeEncoded(25, contents, z);
    }
}
