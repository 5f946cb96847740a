package unnamed;

// Type token capturing byte[].
class ByteArrayTypeToken7 extends com.google.gson.reflect.TypeToken<byte[]> {
    ByteArrayTypeToken7() {
        super();
    }
}
