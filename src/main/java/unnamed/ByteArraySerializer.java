package unnamed;

class ByteArraySerializer extends com.google.gson.reflect.TypeToken<byte[]> {

}
