package unnamed;

class ByteArraySerializer3 extends com.google.gson.reflect.TypeToken<byte[]> {

}
