package unnamed;

class ByteArrayHolder8 extends com.google.gson.reflect.TypeToken<byte[]> {
}
