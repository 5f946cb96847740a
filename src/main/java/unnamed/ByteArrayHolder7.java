package unnamed;

/**
 * Only fixes the type parameter of TypeToken to byte[].
 */
class ByteArrayHolder7 extends com.google.gson.reflect.TypeToken<byte[]> {}
