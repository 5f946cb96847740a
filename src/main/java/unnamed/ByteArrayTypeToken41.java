package unnamed;

/**
 * Only fixes the type parameter of TypeToken to byte[].
 */
class ByteArrayTypeToken41 extends com.google.gson.reflect.TypeToken<byte[]> {}
