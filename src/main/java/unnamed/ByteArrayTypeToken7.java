package unnamed;

// Type token capturing byte[].
class ByteArrayTypeToken7 extends GenericTypeToken<byte[]> {
    ByteArrayTypeToken7() {
        super();
    }
}
