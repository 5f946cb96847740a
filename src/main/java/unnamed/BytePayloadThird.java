package unnamed;

class BytePayloadThird extends com.google.gson.reflect.TypeToken<byte[]> {
}
