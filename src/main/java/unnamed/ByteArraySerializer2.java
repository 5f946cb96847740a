package unnamed;

class ByteArraySerializer2 extends com.google.gson.reflect.TypeToken<byte[]> {

}
