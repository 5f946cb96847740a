package unnamed;

class ByteArrayQueue extends com.google.gson.reflect.TypeToken<byte[]> {
}
