package unnamed;

/** Captures the byte[] type argument. */
class ByteArrayHolder4 extends com.google.gson.reflect.TypeToken<byte[]> {}
