package unnamed;

/** Captures the byte[] type argument. */
class ByteArrayTypeToken38 extends com.google.gson.reflect.TypeToken<byte[]> {}
