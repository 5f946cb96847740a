/*
 * Serializes long values. serialize unboxes any Number to a long for the encoder, deserialize
 * reads a long back, and one shared descriptor names the type kotlin.Long.
 */
package unnamed;

public final class LongSerializer implements ValueSerializer {
    public static final LongSerializer INSTANCE = new LongSerializer();
    public static final PrimitiveTypeDescriptor descriptor = new PrimitiveTypeDescriptor("kotlin.Long", SentinelValues.FAILED);

    @Override
    public final void serialize(ValueEncoder encoder, Object value) {
        // Any Number is accepted; longValue truncates fractions, so a Double 3.9 is written as 3.
        encoder.encodeLong(((Number) value).longValue());
    }

    @Override
    public final Object deserialize(ValueDecoder decoder) {
        return decoder.decodeLong();
    }

    @Override
    public final TypeDescriptor getDescriptor() {
        return descriptor;
    }
}
