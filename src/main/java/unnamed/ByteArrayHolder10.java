package unnamed;

class ByteArrayHolder10 extends com.google.gson.reflect.TypeToken<byte[]> {
    ByteArrayHolder10() {
    }
}
