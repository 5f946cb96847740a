package unnamed;

class BytePayloadFourth extends com.google.gson.reflect.TypeToken<byte[]> {
}
